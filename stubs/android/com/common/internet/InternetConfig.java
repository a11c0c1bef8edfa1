// Stand-in for the "common internet" HTTP helper library's request options (com.common.internet.InternetConfig).
// The login session travels in the cookie FastHttp keeps, so the flag changes nothing on the wire.
package com.common.internet;

public class InternetConfig {
    public void setLogin(boolean login) {
    }
}
