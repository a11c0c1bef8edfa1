/*
 * Builds every server endpoint by appending a path to one root address, read from the system
 * property football.server when the class loads, with a fixed default when the property is unset.
 * The constants are static finals computed once during class initialization, so setting the
 * property after the class has loaded changes none of them. Endpoints are grouped by path prefix,
 * and a few constants sit in a group whose prefix differs from their own path.
 */
package com.ralrelio.football.utils;

/**
 * 服务器接口地址。全部由一个根地址拼出，根地址取系统属性 football.server（默认本机）。
 */
public class Contants {
    /** 服务器根地址 **/
    public static final String SERVER = System.getProperty("football.server", "http://localhost:8086/");

    /************************ 登录/注册 ************************/
    public static final String SESSION = SERVER + "user/session";
    /**
     * The root must end with a slash, since each path is appended without one; e.g. a root of
     * host/api would produce host/apiuser/login.
     */
    public static final String LOGIN = SERVER + "user/login";
    public static final String QUICK_LOGIN = SERVER + "user/quick_login";
    public static final String REGISTERED = SERVER + "user/registered";
    public static final String GET_VERIFYCODE = SERVER + "user/get_verifycode";
    public static final String VERIFYCODE = SERVER + "user/verifycode";
    public static final String FORGOT_PSW = SERVER + "user/forgot_psw";
    public static final String REGISTER = SERVER + "user/register";
    public static final String LOGOUT = SERVER + "user/logout";
    /**
     * The version check lives under the app/ prefix, not user/, although it sits in this group.
     */
    public static final String CHECK_VERSION = SERVER + "app/check_version";

    /************************ 用户 ************************/
    public static final String USER_INFO = SERVER + "user/info";
    /**
     * Profile, password, avatar, authentication and feedback endpoints all share the user/ prefix.
     */
    public static final String MODIFY_USER_INFO = SERVER + "user/modify_info";
    public static final String MODIFY_PASSWORD = SERVER + "user/modify_password";
    public static final String AVATAR = SERVER + "user/avatar";
    public static final String AUTHENTICATION = SERVER + "user/authentication";
    public static final String FEEDBACK = SERVER + "user/feedback";

    /************************ 账户 ************************/
    public static final String GET_ACCOUT_BALANCE = SERVER + "account/balance";
    /**
     * These account endpoints share the account/ prefix, and so does the balance constant above.
     */
    public static final String GET_MY_ACCOUNT = SERVER + "account/list";
    public static final String WITH_DRAW = SERVER + "account/with_draw";
    public static final String BALANCE_PAY = SERVER + "account/balance_pay";
    public static final String ACCOUNT_SMS_NOTIFICATION = SERVER + "account/sms_notification";
    /** 支付（Ping++ charge） **/
    public static final String CHARGE = SERVER + "pingpay";

    /************************ 关注 ************************/
    public static final String MYFOLLOWS = SERVER + "follow/my_follows";
    /**
     * Both follow lists and the two follow actions share the follow/ prefix.
     */
    public static final String MYFANS = SERVER + "follow/my_fans";
    public static final String FOLLOW = SERVER + "follow/user";
    public static final String FOLLOW_TEAM = SERVER + "follow/team";

    /************************ 比赛 ************************/
    public static final String MATCH_LIST = SERVER + "match/list";
    /**
     * GET_MY_TEAM sits in the match group but points at the team/ prefix, not match/.
     */
    public static final String GET_MY_SCHEDULE = SERVER + "match/my_schedule";
    public static final String GET_MY_TEAM = SERVER + "team/my_team";
    public static final String SIGN_UP = SERVER + "match/sign_up";
    public static final String ASK_FOR_LEAVE = SERVER + "match/ask_for_leave";
    public static final String GET_ASKFOR_LEAVE = SERVER + "match/get_ask_for_leave";
    public static final String GET_SIGNUP = SERVER + "match/get_sign_up";
    public static final String GET_MATCH_INFO = SERVER + "match/info";
    public static final String MATCH_RESULTS = SERVER + "match/results";
    public static final String GET_MATCH_ARRIVE = SERVER + "match/get_arrive";
    public static final String CONFIRM_ARRIVE = SERVER + "match/confirm_arrive";
    public static final String MODIFY_CLOSE = SERVER + "match/modify_close";
    public static final String SAVE_MATCH_RESULTS = SERVER + "match/save_results";
    /**
     * LAUNCH_MATCH and LAUNCH are separate paths under match/, launch_match and launch.
     */
    public static final String LAUNCH_MATCH = SERVER + "match/launch_match";
    public static final String LAUNCH = SERVER + "match/launch";
    /**
     * SANKE_SIGNUP and GET_SANKE_SIGNUP have their own paths, separate from SIGN_UP and
     * GET_SIGNUP.
     */
    public static final String SANKE_SIGNUP = SERVER + "match/sanke_sign_up";
    public static final String GET_SANKE_SIGNUP = SERVER + "match/get_sanke_sign_up";
    public static final String MATCH_TEAM_CALL = SERVER + "match/team_call";

    /************************ 球队 ************************/
    public static final String CREATE_TEAM = SERVER + "team/create";
    /**
     * Team management endpoints share the team/ prefix, as do GET_MY_TEAM and APPLY_TEAM.
     */
    public static final String MODIFY_TEAM = SERVER + "team/modify";
    public static final String GET_TEAM_INFO = SERVER + "team/info";
    public static final String DISBAND = SERVER + "team/disband";
    public static final String GET_TEAM_USERS = SERVER + "team/users";
    public static final String KICK = SERVER + "team/kick";
    public static final String UPDATE_TEAM_USER_STATUS = SERVER + "team/update_user_status";
    /**
     * SMS_NOTIFICATION under team/ and ACCOUNT_SMS_NOTIFICATION under account/ are distinct paths
     * with similar names.
     */
    public static final String SMS_NOTIFICATION = SERVER + "team/sms_notification";
    public static final String MODIFY_TEAM_USER = SERVER + "team/modify_user";
    /** 申请入队 **/
    public static final String APPLY_TEAM = SERVER + "team/apply";

    /************************ 发现/场地 ************************/
    public static final String GETBANNERS = SERVER + "find/banners";
    /**
     * Discovery lists use the find/ prefix, while site and court endpoints below use court/.
     */
    public static final String GET_BALL_FRIENDS = SERVER + "find/ball_friends";
    public static final String GET_BALL_TEAMS = SERVER + "find/ball_teams";
    public static final String GET_BALL_COURTS = SERVER + "find/ball_courts";
    public static final String GET_ARTICLE_LIST = SERVER + "find/article_list";
    public static final String GET_USER_SITE_LIST = SERVER + "court/user_site_list";
    public static final String SEARCH = SERVER + "find/search";
    /**
     * SEARCH (find/search) and SEARCH_COURT (court/search) are different paths.
     */
    public static final String SEARCH_COURT = SERVER + "court/search";
    public static final String CREATE_COURT = SERVER + "court/create";
}
