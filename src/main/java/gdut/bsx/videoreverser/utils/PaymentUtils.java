/*
 * Starts a payment through PaymentHelper with a fixed QR code string when the payment app is
 * available. Otherwise it shows a short toast.
 */
package gdut.bsx.videoreverser.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * @名称： PaymentUtils.java
 */
public class PaymentUtils {

    /**
     * 支付宝付款
     *
     * @param activity
     */
    public static void openAlipayPayment(Activity activity) {
        String qrcode = "YOUR_ALIPAY_QR_CODE";
        if (PaymentHelper.isPaymentAppAvailable(activity)) {
            PaymentHelper.startPayment(activity, qrcode);
        } else {
            Toast.makeText(activity, "你好像没有安装支付宝~", Toast.LENGTH_SHORT).show();
        }
    }

}
