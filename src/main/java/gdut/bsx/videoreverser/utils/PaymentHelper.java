/*
 * Checks whether one payment app is installed, and opens a QR code in it through a custom-scheme
 * VIEW intent limited to that app's package.
 */
package gdut.bsx.videoreverser.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * @名称： PaymentHelper.java
 * @描述： 打开支付宝扫码捐赠
 */
public class PaymentHelper {
    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
    private static final String ALIPAY_QRCODE_SCHEME = "alipayqr://platformapi/startapp?saId=10000007&qrcode=";

    /**
     * 是否安装了支付宝
     */
    public static boolean isPaymentAppAvailable(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that is turned into false.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 用支付宝打开二维码
     */
    public static void startPayment(Activity activity, String qrcode) {
        // Encoding keeps reserved characters of the code inside the qrcode parameter. setPackage
        // stops the intent from resolving to any other app, and a missing app is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ALIPAY_QRCODE_SCHEME + Uri.encode(qrcode)));
        intent.setPackage(ALIPAY_PACKAGE_NAME);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logError("startPayment " + e.getMessage());
        }
    }
}
