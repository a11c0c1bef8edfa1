/*
 * Static Android helpers used across the app, with no instance state: bitmap scaling and rotation,
 * toasts, empty-value checks, regex form validators, turning server values (second-based
 * timestamps, money and plain strings) into display text, screen and keyboard handling, ShareSDK
 * sharing, and mapping shirt colors and match types to drawables. Most checks and formatters build
 * on isNull(String), so null, "" and the text "null" in any letter case all count as missing. Two
 * methods read state kept elsewhere: Toast falls back to MyApplication.getInstance(), and
 * judgeMultipleTeam reads the comma-separated MyApplication.team_id.
 */
package com.ralrelio.football.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.ralrelio.football.R;
import com.ralrelio.football.application.MyApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 杂七杂八的方法
 */
public class Tools {

    /**
     * 尺寸缩放
     */
    public static Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽，高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 设置图片的旋转角度
        matrix.postRotate(0);
        // 得到新的图片
        bm = bm.createScaledBitmap(bm, newWidth, newHeight, false);
        // The result comes from createScaledBitmap with filtering off, so it is exactly newWidth
        // by newHeight and is stretched when the two ratios differ; for example, 400x200 scaled to
        // 100x100 scales the width by 0.25 but the height by 0.5.
        return bm;
    }


    /**
     * 旋转图像
     *
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // The rotation is about the origin, but createBitmap fits the output to the rotated
        // bounds, so 90 degrees turns a 200x100 bitmap into 100x200; filtering is on to smooth
        // angles that are not right angles.
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    public static void Log(Activity activity, String content) {
    }

    /**
     * A null context falls back to the application context, and null content shows nothing. Any
     * exception from makeText or show, such as one from a call on a thread without a Looper, is
     * printed instead of thrown.
     */
    public static void Toast(Context context, String content) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        if (content != null) {
            try {
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 将毫秒数格式化为时长字符串
     *
     * @param millis
     * @return
     */
    public static String millisToString(long millis) {
        // The sign is set aside and the rest of the method works on the absolute value, dividing
        // down through seconds, minutes and hours. Sub-second remainders are dropped, so 999 gives
        // "0:00" and -500 gives "-0:00".
        boolean negative = millis < 0;
        millis = Math.abs(millis);
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;
        // Locale.US keeps ASCII digits whatever the device locale is. The "00" pattern pads each
        // field to two digits without capping it, so 100 hours print as "100".
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        String time;
        // millis now holds whole hours. Tracing 3725000: 3725 s gives sec 5, 62 min gives min 2
        // and hours 1, so the result is "01:02:05". 125000 has zero hours and gives "2:05", with
        // the minutes unpadded.
        if (millis > 0) {
            time = (negative ? "-" : "") +
                    format.format(hours) + ":" + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") +
                    min + ":" + format.format(sec);
        }
        return time;
    }

    /**
     * 获取软件版本名
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Both version lookups query the app's own package; if NameNotFoundException is thrown
            // anyway, the defaults "" and 0 are returned.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        int verCode = 0;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 判断变长参数内是否有null存在
     *
     * @param args
     * @return
     */
    public static boolean isNull(String... args) {
        // Returns true as soon as any element is null, empty or the text "null", and an empty
        // argument list returns false. Nothing is trimmed, so " " counts as present.
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null || args[i].equals("") || args[i].equalsIgnoreCase("null")) {
                return true;
            }
        }
        return false;
    }

    public static String isNullExchange0(String args) {
        // With one String argument, Java picks the non-varargs isNull(String) overload.
        if (isNull(args)) {
            args = "0";
        }
        return args;
    }


    /**
     * 判断变量是否为空或null
     *
     * @param args
     * @return
     */
    public static boolean isNull(String args) {
        if (args == null || args.equals("") || args.equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }

    /**
     * 判断变量是否为null或者为-
     *
     * @param args
     * @return
     */
    public static String isNullForZore(String args) {
        // Besides the isNull cases, a lone "-" also becomes "0": "NULL" and "-" both give "0",
        // while " " passes through unchanged.
        if (isNull(args)) {
            args = "0";
        } else if ("-".equals(args)) {
            args = "0";
        }
        return args;
    }

    /**
     * 判断变长参数内是否有null存在
     *
     * @param args
     * @return
     */
    public static boolean isNull(TextView... args) {
        for (int i = 0; i < args.length; i++) {
            // getViewText trims, so a field holding only spaces or the word "null" counts as
            // empty, as does a null view.
            if (args[i] == null || isNull(getViewText(args[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断变量是否为null
     *
     * @param args
     * @return
     */
    public static boolean isNull(TextView args) {
        if (args == null || isNull(getViewText(args))) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个字符串是否相等
     *
     * @param args
     * @return
     */
    public static boolean judgeStringEquals(String args0, String args1) {
        // A null first argument gives false even when the second is also null; a null second
        // argument against a non-null first also gives false through equals.
        if (args0 == null) {
            return false;
        }
        if (args0.equals(args1)) {
            return true;
        }
        return false;
    }


    /**
     * 单位转换 DP-PX
     *
     * @param size
     * @param context
     * @return
     */
    public static int DPtoPX(int size, Context context) {
        float scale = 0;
        int dp = size;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        scale = dm.density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative sizes: 3 dp
        // at density 1.5 is 4.5 + 0.5 = 5.0, so 5 px, where plain truncation would give 4.
        int px = (int) (dp * scale + 0.5);
        return px;
    }


    /**
     * 获取当前应用程序屏幕尺寸(返回int[宽度,高度])
     */
    public static int[] ScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        // Width comes first, then height, both in pixels from the default display's metrics at the
        // time of the call.
        int size[] = {dm.widthPixels, dm.heightPixels};
        return size;
    }

    /**
     * 直接判断list为空或length==0
     *
     * @param list
     * @return
     */

    public static boolean isEmptyList(List list) {
        if (list == null || list.size() == 0) {
            return true;
        }

        return false;
    }


    /**
     * 直接判断可变参数list为空或null
     *
     * @param list
     * @return
     */

    public static boolean isEmptyList(List... list) {
        // Returns true if any list is null or empty, checked left to right, and calling with no
        // arguments returns false. A single List argument resolves to the non-varargs overload.
        for (int i = 0; i < list.length; i++) {
            if (isEmptyList(list[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 直接判断list为空或length==0
     *
     * @param list
     * @return
     */

    public static boolean isEmptyList(Object[] list) {
        if (list == null || list.length == 0) {
            return true;
        }

        return false;
    }

    /**
     * 直接判断可变参数list为空或null
     *
     * @param list
     * @return
     */

    public static boolean isEmptyList(Object[]... list) {
        // The same rule applies to arrays: any null or zero-length array makes the result true,
        // and no arguments gives false.
        for (int i = 0; i < list.length; i++) {
            if (isEmptyList(list[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断sdcard是否存在
     *
     * @return
     */
    public static boolean judgeSDCard() {
        // Only the MEDIA_MOUNTED state counts, so a read-only mount and an absent card both return
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * 判断是否是url
     *
     * @param url
     * @return
     */
    public static boolean isUrl(String url) {
        if (url != null && url.startsWith("http://")) {
            return true;
        }
        return false;
    }


    /**
     * 获得对象的tag值
     *
     * @param v
     * @return
     */
    public static String getViewTagString(View v) {
        String str = "";
        try {
            // A null view or a null tag throws inside the try and leaves the result as ""; any
            // other tag object becomes text through toString.
            str = v.getTag().toString();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * 获得边框的文字
     *
     * @param v
     * @return
     */
    public static String getViewText(TextView v) {
        return v != null ? v.getText().toString().trim() : "";
    }

    /**
     * 隐藏键盘
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the activity window's token, which needs no focused view.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示键盘
     *
     * @param activity
     * @param editText
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open even when the user moves away. A hide request with
        // HIDE_NOT_ALWAYS, which is the flag hideKeyboard sends, leaves a keyboard opened this way
        // on screen.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * int型的星期转汉字
     *
     * @param i 星期数
     * @return 汉子形式的星期
     */
    public static String changeWeekToHanzi(int i) {
        // Days are numbered with Monday as 1 through Saturday as 6; 7, 0 and any other value fall
        // to Sunday. Calendar.DAY_OF_WEEK uses 1 for Sunday, so its values need converting before
        // they are passed here.
        String str = "周日";
        switch (i) {
            case 1:
                str = "周一";
                break;
            case 2:
                str = "周二";
                break;
            case 3:
                str = "周三";
                break;
            case 4:
                str = "周四";
                break;
            case 5:
                str = "周五";
                break;
            case 6:
                str = "周六";
                break;
            case 7:
                str = "周日";
                break;
            default:
                str = "周日";
                break;
        }
        return str;
    }

    /**
     * 验证整型
     *
     * @param number
     * @return
     */
    public static boolean validateNumber(String number) {
        // Every validator below starts with isNull, so null, "" and "null" fail before the regex
        // runs. String.matches must cover the whole string, so a pattern works even without
        // anchors.
        if (isNull(number)) {
            return false;
        }
        String pattern = "[0-9]+";
        // Only ASCII digits with no sign or spaces pass: "007" is accepted, while "-7" and "7 "
        // are not.
        return number.matches(pattern);
    }

    /**
     * 验证字母型
     *
     * @param number
     * @return
     */
    public static boolean validateChar(String number) {
        if (isNull(number)) {
            return false;
        }
        String pattern = "[a-zA-Z]+";
        return number.matches(pattern);
    }

    /**
     * 验证字母数字和中文名
     *
     * @param idCard
     * @return
     */
    public static boolean validateClient(String idCard) {
        if (isNull(idCard)) {
            return false;
        }
        // Accepts letters, digits and characters in the CJK range U+4E00 to U+9FA5; spaces and
        // punctuation fail.
        String pattern = "^[a-zA-Z0-9\u4E00-\u9FA5]+$";
        return idCard.matches(pattern);
    }

    /**
     * 验证名字
     *
     * @param idCard
     * @return
     */
    public static boolean validateName(String idCard) {
        if (isNull(idCard)) {
            return false;
        }
        // Works like validateClient but without digits, and it allows the dot and the hyphen
        // anywhere, so "-." on its own also passes.
        String pattern = "^[a-zA-Z\\.\\-\u4E00-\u9FA5]+$";
        return idCard.matches(pattern);
    }

    /**
     * 验证身份证
     *
     * @param idCard
     * @return
     */
    public static boolean validateIdCard(String idCard) {
        if (isNull(idCard)) {
            return false;
        }
        // Requires 18 characters: 17 digits and a last character from the bracket class, which
        // covers digits and x or X. No check digit is computed, so any 18 digits pass.
        String pattern = "^[0-9]{17}[0-9|xX]{1}$";
        return idCard.matches(pattern);
    }

    /**
     * 验证手机号
     *
     * @param phone
     * @return
     */
    public static boolean validatePhone(String phone) {
        if (isNull(phone)) {
            return false;
        }
        // Requires exactly 11 digits beginning with 1; a leading "+86", spaces or dashes make it
        // fail.
        String pattern = "^1[0-9]{10}$";
        return phone.matches(pattern);
    }

    /**
     * 验证邮箱号
     *
     * @param phone
     * @return
     */
    public static boolean validateEmail(String phone) {
        if (isNull(phone)) {
            return false;
        }
        // The domain must end in a dot and two to four letters, so an address under a longer
        // top-level domain fails.
        String pattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        return phone.matches(pattern);
    }

    /**
     * 验证电话号
     *
     * @param phone
     * @return
     */
    public static boolean validatetel(String phone) {
        if (isNull(phone)) {
            return false;
        }
        // Requires one or more ASCII digits; the "^[0-9]\\d*" form behaves like "[0-9]+", so
        // separators such as "-" fail.
        String pattern = "^[0-9]\\d*$";
        return phone.matches(pattern);
    }

    /**
     * 验证中文
     *
     * @param phone
     * @return
     */
    public static boolean validateZw(String phone) {
        if (isNull(phone)) {
            return false;
        }
        // Requires one or more CJK characters; matches still needs the whole string to match, even
        // though the pattern has no trailing $.
        String pattern = "^[\u4e00-\u9fa5]{1,}";
        return phone.matches(pattern);
    }

    /**
     * 验证中文且为两个字或以上（联系人姓名）)
     *
     * @param phone
     * @return
     */
    public static boolean validateLxr(String phone) {
        if (isNull(phone)) {
            return false;
        }
        // Requires at least two CJK characters, so a one-character name fails.
        String pattern = "^[\u4e00-\u9fa5]{2,}$";
        return phone.matches(pattern);
    }


    /**
     * 验证中文
     *
     * @param str
     * @return
     */
    public static boolean verificationChinese(String str) {
        // Passing 0 and "" builds "{0,}". Because isNull already rejects the empty string, this
        // amounts to one or more CJK characters.
        return verificationChinese(str, 0, "");
    }

    /**
     * 验证中文
     *
     * @param str
     * @return
     */
    public static boolean verificationChinese(String str, Object start,
                                              Object end) {
        boolean result = false;
        if (!isNull(str)) {
            String patternS = "^[\u4e00-\u9fa5]{%s,%s}$";
            // start and end go through %s, so any object works through its text: 2 and 4 give the
            // bound {2,4}, and "" as end leaves the upper bound open.
            String pattern = String.format(patternS, start, end);
            result = str.matches(pattern);
        }
        return result;
    }

    /**
     * 验证商家联系人（联系人姓名）（中文 2个位）)
     *
     * @param phone
     * @return
     */
    public static boolean validateBusinessLxr(String phone) {
        // Unlike validateLxr there is no isNull step, so callers must not pass null; "" and "null"
        // fail the pattern anyway.
        String pattern = "^[\u4e00-\u9fa5]{2,}$";
        return phone.matches(pattern);

    }

    /**
     * 验证长度在13-19位的数字
     *
     * @param bankCard
     * @return
     */
    public static boolean validateBankCard(String bankCard) {
        if (isNull(bankCard)) {
            return false;
        }
        // Requires 13 to 19 ASCII digits with no spaces; no card checksum is applied.
        String pattern = "^\\d{13,19}$";
        return bankCard.matches(pattern);
    }

    /**
     * 空格字符串的清除
     *
     * @param str
     * @return
     */
    public static String trimString(String str) {
        // Null, "" and "null" give ""; anything else is trimmed, so "   " becomes "" and " null "
        // becomes "null".
        if (!isNull(str)) {
            return str.trim();
        }

        return "";
    }

    /**
     * 字符串转int型
     *
     * @param str 需要转化的字符串
     * @return 0为错误，否则为转换结果
     */
    public static int StringToInt(String str) {
        int res = 0;
        try {
            // Any failure leaves 0, including null, surrounding spaces, "1.5" or a value beyond
            // the int range, and that 0 cannot be told apart from a real "0".
            res = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 字符串转float型
     *
     * @param str 需要转化的字符串
     * @return 0为错误，否则为转换结果
     */
    public static float StringToFloat(String str) {
        float res = 0;
        try {
            // Float.parseFloat trims spaces and accepts forms such as "1e3" or "NaN"; a null or
            // malformed string leaves 0.
            res = Float.parseFloat(str);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 返回服务器处理后的字符串
     *
     * @param obj 需要处理的字符串对像
     * @return
     */
    public static String formatString(Object obj) {
        String result = "";
        try {
            // A null obj throws inside the try and yields "", and the text "null" also yields "".
            // Anything else is its toString, such as "5" for the Integer 5.
            if (!isNull(obj.toString())) {
                result = obj.toString();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 返回服务器的处理后的金额
     *
     * @param obj 需要处理的金额对像
     * @return 为空时返回0.00，否则返回原字符串
     */
    public static String formatMoney(Object obj) {
        String result = formatString(obj);
        // The value is not reformatted, so "3.5" stays "3.5"; only a missing value becomes "0.00".
        if (result.length() == 0) {
            result = "0.00";
        }

        return result;
    }

    /**
     * @param date   字符串
     * @param format 格式化类型
     * @return 服务器处理后的日期
     * @说明 处理服务器的时间时间戳
     */
    public static String formatDate(Object date, String format) {
        String result = "";
        try {
            // The input is read as seconds since the epoch and multiplied by 1000 for Date. A
            // non-numeric or missing value, or an invalid pattern, is caught and gives "". The
            // default time zone and locale apply.
            result = new SimpleDateFormat(format).format(new Date(
                    Long.parseLong(formatString(date)) * 1000L));
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * @param date 字符串
     * @return 服务器处理后的时间
     * @说明 处理服务器的时间时间戳
     */
    public static String formatTime(Object date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * @param date 字符串
     * @return 服务器处理后的日期
     * @说明 处理服务器的时间时间戳
     */
    public static String formatDate(Object date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    /**
     * 获取虚拟按键的高度
     *
     * @param acitvity
     * @return
     */
    public static int getSmartBarHeight(Activity acitvity) {
        int bottomY = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            int screenH = 0;
            acitvity.getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            screenH = dm.heightPixels;
            Rect frame = new Rect();
            acitvity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            // The result is the full display height minus the bottom of the visible frame; for
            // example, heightPixels 1920 and frame.bottom 1794 give 126. The visible frame also
            // shrinks while the soft keyboard is open, which adds the keyboard's height. Any
            // exception gives 0.
            bottomY = screenH - frame.bottom;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bottomY;
    }

    /**
     * Gives the view full width and a height that keeps the baseWidth to baseHeight ratio at the
     * width Utility.getScreenWidth reports. A baseWidth of 0 throws ArithmeticException.
     */
    public static void setViewShowStyle(Activity activity, View v, int baseHeight, int baseWidth) {
        // The multiplication runs before the division, so the ratio is not truncated. For example,
        // width 1080, baseWidth 750 and baseHeight 200 give 1080 * 200 / 750 = 288.
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utility.getScreenWidth(activity) * baseHeight / baseWidth);
        // The new params replace any the view had, so margins and gravity set earlier are reset.
        v.setLayoutParams(linearParams);
    }

    /**
     * 当为空时显示空格
     *
     * @param value
     * @return
     */
    public static String getValueOrNull(String value) {
        // Empty values become two spaces rather than "".
        if (isNull(value)) {
            value = "  ";
        }
        return value;
    }

    /**
     * 当为空时默认置为0
     *
     * @param value
     * @return
     */
    public static String getValueForZore(String value) {
        if (isNull(value)) {
            value = "0";
        }
        return value;
    }

    /**
     * 当为空时，key为meter显示0，否则显示“无”
     *
     * @param value
     * @return
     */
    public static String getValueOrNull(String key, String value) {
        // Only the key "meter" gets "0"; any other key, null included, gets the fixed placeholder
        // text.
        if (isNull(value)) {
            if ("meter".equals(key)) {
                value = "0";
            } else {
                value = "无";
            }
        }
        return value;
    }

    public static String getValueOrEmpty(String value) {
        if (isNull(value)) {
            value = "";
        }
        return value;
    }

    /**
     * 当时期字符串为2014/6/9时格式为2014/06/09
     *
     * @param date
     * @return
     */
    public static String format_Date(String date) {
        // Month and day are left-padded to two digits, so yyyy/6/9 becomes yyyy/06/09. The input
        // needs at least three slash-separated parts or the indexing throws, and any parts after
        // the third are dropped.
        String[] str = date.split("/");
        String str1 = str[1];
        String str2 = str[2];
        if (str1.length() == 1) {
            str1 = "0" + str1;
        }
        if (str2.length() == 1) {
            str2 = "0" + str2;
        }
        return str[0] + "/" + str1 + "/" + str2;
    }

    /**
     * 获取缓存路径
     *
     * @return
     */
    public static String getCachePath() {
        // mkdirs also creates the FootBall parent when it is missing; getApkPath follows the same
        // scheme with its apk folder.
        File file = new File(Environment.getExternalStorageDirectory() + "/FootBall/ImgCache");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取apk存放路径
     *
     * @return
     */
    public static String getApkPath() {
        File file = new File(Environment.getExternalStorageDirectory() + "/FootBall/apk");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 根据球衣颜色，标点颜色
     *
     * @param color
     * @param iv_shirt_color
     */
    public static void setShirtColor(String color, ImageView iv_shirt_color) {
        // Takes either the color name or its numeric code, using the same pairs as getShirtColor,
        // so both forms show the same dot. An unknown or null color leaves the ImageView's current
        // image as it is, which matters when views are reused.
        if ("白".equals(color) || "7".equals(color)) {
            iv_shirt_color.setImageResource(R.drawable.icon_point_white);
        } else if ("黑".equals(color) || "8".equals(color)) {
            iv_shirt_color.setImageResource(R.drawable.icon_point_black);
        } else if ("红".equals(color) || "1".equals(color)) {
            iv_shirt_color.setImageResource(R.drawable.icon_point_red);
        } else if ("橙".equals(color) || "2".equals(color)) {
            iv_shirt_color.setImageResource(R.drawable.icon_point_orange);
        } else if ("黄".equals(color) || "3".equals(color)) {
            iv_shirt_color.setImageResource(R.drawable.icon_point_yellow);
        } else if ("绿".equals(color) || "4".equals(color)) {
            iv_shirt_color.setImageResource(R.drawable.icon_point_green);
        } else if ("蓝".equals(color) || "5".equals(color)) {
            iv_shirt_color.setImageResource(R.drawable.icon_point_blue);
        } else if ("紫".equals(color) || "6".equals(color)) {
            iv_shirt_color.setImageResource(R.drawable.icon_point_violet);
        } else if ("灰".equals(color) || "9".equals(color)) {
            iv_shirt_color.setImageResource(R.drawable.icon_point_gray);
        }
    }

    /**
     * 文字展示球衣颜色转存数字
     *
     * @param color
     * @return
     */
    public static String getShirtColor(String color) {
        // This is the reverse of the name side of setShirtColor: a color name becomes its code,
        // from "1" to "9", and an unknown or null name gives "".
        String color_value = "";
        if ("白".equals(color)) {
            color_value = "7";
        } else if ("黑".equals(color)) {
            color_value = "8";
        } else if ("红".equals(color)) {
            color_value = "1";
        } else if ("橙".equals(color)) {
            color_value = "2";
        } else if ("黄".equals(color)) {
            color_value = "3";
        } else if ("绿".equals(color)) {
            color_value = "4";
        } else if ("蓝".equals(color)) {
            color_value = "5";
        } else if ("紫".equals(color)) {
            color_value = "6";
        } else if ("灰".equals(color)) {
            color_value = "9";
        }
        return color_value;
    }

    /**
     * 根据比赛类型，更换比赛类型标签
     *
     * @param match_system
     * @param iv_shirt_color
     */
    public static void setMatchSystem(String match_system, ImageView iv_shirt_color) {
        // Two match types share one icon; any other value leaves the image unchanged.
        if ("约球队".equals(match_system) || "队内召集".equals(match_system)) {
            iv_shirt_color.setImageResource(R.drawable.icon_type_yq);
        } else if ("约散客".equals(match_system)) {
            iv_shirt_color.setImageResource(R.drawable.icon_type_sk);
        } else if ("队内赛".equals(match_system)) {
            iv_shirt_color.setImageResource(R.drawable.icon_type_dn);
        }
    }

    /**
     * 根据比赛类型，更换赛程中的比赛类型标签
     *
     * @param match_system
     * @param iv_shirt_color
     */
    public static void setMatchSystem_Schedule(String match_system, ImageView iv_shirt_color) {
        // The schedule variant gives each of the four match types its own icon; unmatched values
        // leave the image as it is.
        if ("约球队".equals(match_system)) {
            iv_shirt_color.setImageResource(R.drawable.icon_type_yq_left);
        } else if ("约散客".equals(match_system)) {
            iv_shirt_color.setImageResource(R.drawable.icon_type_sk_left);
        } else if ("队内赛".equals(match_system)) {
            iv_shirt_color.setImageResource(R.drawable.icon_type_dn_left);
        } else if ("队内召集".equals(match_system)) {
            iv_shirt_color.setImageResource(R.drawable.icon_dnzj);
        }
    }

    /**
     * 将长时间格式时间转换为字符串
     *
     * @param longTime
     * @return
     */
    public static String longtime2String(String longTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
        // Appending "000" turns a seconds string into milliseconds as text. A null or non-numeric
        // value throws NumberFormatException, which is not caught here. The default time zone
        // applies.
        String result = formatter.format(new Date(Long.valueOf(longTime + "000")));
        return result;
    }

    /**
     * 将长时间格式时间转换为字符串
     *
     * @param longTime
     * @return
     */
    public static String longtime2String_1(String longTime) {
        // Performs the same conversion, adding the year and two spaces before the time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        String result = formatter.format(new Date(Long.valueOf(longTime + "000")));
        return result;
    }

    /**
     * 将“日期   星期   时间”形式的字符串转为秒级时间戳（忽略中间的星期部分）
     *
     * @param time
     * @return
     */
    public static String date2TimeStamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        Date date = null;
        // The input is split on three spaces into date, weekday and time, and the date and time
        // are rejoined with the two spaces the pattern expects; fewer than three parts throws.
        String[] times = time.split("   ");
        try {
            date = sdf.parse(times[0] + "  " + times[2]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Removes the last three digits of the millisecond text to give seconds; since the pattern
        // stops at minutes, those digits are "000". A string that fails to parse leaves date null,
        // and this line then throws NullPointerException.
        return ("" + date.getTime()).substring(0, ("" + date.getTime()).length() - 3);
    }


    /**
     * 将“yyyy年-MM月-dd日”格式的字符串转为毫秒时间戳
     *
     * @param time
     * @return
     */
    public static String date2TimeStamp1(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年-MM月-dd日");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unlike date2TimeStamp, this returns milliseconds, not seconds, and its pattern expects
        // literal hyphens after the year and month markers. A parse failure likewise leaves date
        // null and throws here.
        return "" + date.getTime();
    }

    /**
     * 根据出生日期计算年龄
     *
     * @param time
     * @return
     */
    public static String countAge(String time) {
        if (isNull(time)) {
            return "";
        } else {
            // The age is the current year minus the first four characters read as a year, so the
            // birth month and day are ignored. Input shorter than four characters, or with a
            // non-numeric start, throws.
            String age = time.substring(0, 4);
            Calendar calendar = Calendar.getInstance();
            int nowYear = calendar.get(Calendar.YEAR);
            return (nowYear - Integer.parseInt(age)) + "";
        }
    }

    /**
     * 分享
     *
     * @param url
     * @param news_title
     * @param news_content
     */
    public static void showShare(Context context, String url, String news_title, String news_content) {
        // The SDK is initialised before the OnekeyShare is built and shown.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(news_content);
        oks.setTitle(news_title);
        oks.setImageUrl("http://share.example/logo.png");
        //访问网站的地址
        oks.setUrl(url);

        // Runs for each chosen platform before sending. For the four named platforms the image is
        // replaced by the app logo decoded from resources, and other platforms keep the image URL
        // set above.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                System.out.println(platform.getName().toString());
                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
                } else if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
                } else if ("QZone".equals(platform.getName())) {
                    paramsToShare.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
                } else if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
                    // Sina Weibo gets the link appended to the text, separated by a space.
                    paramsToShare.setText(news_content + " " + url);
                }
            }
        });

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 判断时间(截止到2018.11.15)
     *
     * @return
     */
    public static boolean judgeTime() {
        Date date1 = new Date(2018, 11, 15);
        Calendar c = Calendar.getInstance();
        // Both dates use the deprecated Date(year, month, day) constructor the same way, and the
        // current zero-based month is raised by one to line up with the month written in the
        // cutoff; a month index of 12 rolls into the next year. The result is true only strictly
        // before the cutoff and false on it.
        Date date3 = new Date(c.get(c.YEAR), (c.get(c.MONTH) + 1), c.get(c.DAY_OF_MONTH));
        if (date1.after(date3)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断发起者的球队id和接受者的球队id是否都属于当前用户的球队
     *
     * @param laun_team_id
     * @param ucc_team_id
     * @return
     */
    public static boolean judgeMultipleTeam(String laun_team_id, String ucc_team_id) {
        if (!isNull(MyApplication.team_id)) {
            // team_id is split on commas without trimming, so "1, 2" holds " 2", and an id of "2"
            // will not match it.
            String[] myTeams = MyApplication.team_id.split(",");
            for (int i = 0; i < myTeams.length; i++) {
                // Returns true only when both ids occur in the list. Once the launcher's id is
                // found, the loop stops whether or not the receiver's id was found. The same id on
                // both sides gives true when it is listed.
                if (laun_team_id.equals(myTeams[i])) {
                    for (int a = 0; a < myTeams.length; a++) {
                        if (ucc_team_id.equals(myTeams[a])) {
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * 根据输入的手机号码拆分手机号和姓名
     *
     * @param sParam
     * @return
     */
    public static String[] splitTelnum(String sParam) {
        String name = "";
        String tel = "";
        String[] result = new String[2];
        // Empty input returns a two-element array holding nulls.
        if (sParam.length() > 0) {
            Pattern p = Pattern.compile("(1|861)(3|5|8)\\d{9}$*");
            Matcher m = p.matcher(sParam);
            StringBuffer bf = new StringBuffer();
            // Each match is a number beginning with 1 or 861, then 3, 5 or 8, then nine digits.
            // find resumes after the previous match, so matches never overlap, and the matches are
            // joined with commas.
            while (m.find()) {
                //此处find（）每次被调用后，会偏移到下一个匹配
                bf.append(m.group()).append(",");//获取当前匹配的值
            }
            int index = 0;
            if ((index = bf.length()) > 0) {
                // The trailing comma is dropped only when at least one number was found. For
                // "abc13512345678" the result is ["abc", "13512345678"].
                bf.deleteCharAt(index - 1);
            }
            tel = bf.toString();
            result[1] = tel;
            // The name ends where the first number starts. If no number is found, the first is ""
            // and indexOf returns 0, so the whole input becomes the name. A number at the very
            // start also leaves the whole input as the name.
            String first = tel.split(",")[0];
            name = sParam.substring(0, (sParam.indexOf(first) == 0 ? sParam.length() : sParam.indexOf(first)));
            result[0] = name;
        }
        return result;
    }

    /**
     * The action that calls a number: ACTION_CALL dials at once but needs the CALL_PHONE permission
     * (granted at run time from Android 6); without it ACTION_DIAL opens the dialer with the number.
     */
    public static String callAction(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
    }


    /**
     * 简化手机号
     *
     * @param result
     * @return
     */
    public static String abbreviationTel(String result) {
        // Keeps the first three and last four characters, so "13512345678" becomes "135***5678".
        // The input must have at least four characters, and on shorter numbers the two parts
        // overlap, so "12345" gives "123***2345".
        return result.substring(0, 3) + "***" + result.substring(result.length() - 4, result.length());
    }

}
