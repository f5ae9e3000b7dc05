/*
 * Covers two screens that need no backend. The invitation test reads the QR bitmap back from the
 * screen's ImageView and decodes it with ZXing, proving the encoded text is exactly the url extra.
 * The Alipay binding test checks only the title and that the back arrow finishes the screen.
 */
package com.calderix.svideo.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.calderix.svideo.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InvitationAndAlipayTest {
    @Test
    fun invitationQrCodeEncodesTheGivenAddress() {
        val url = "https://svideo.example/invite?code=LU2024"
        val intent = Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity::class.java)
            .putExtra("url", url).putExtra("content", "扫码下载，填写邀请码LU2024")
        val activity = Robolectric.buildActivity(InvitationCodeActivity::class.java, intent).setup().get()
        assertEquals("扫码下载，填写邀请码LU2024", activity.findViewById<TextView>(R.id.tvQrCode).text.toString())
        val bitmap = (activity.findViewById<ImageView>(R.id.ivQrCode).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        // getPixels fills the array row by row as ARGB ints with the width as stride, the layout
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals(url, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }

    @Test
    fun bindAlipayPageOpensAndCloses() {
        val activity = Robolectric.buildActivity(BindAlipayActivity::class.java).setup().get()
        assertEquals("绑定支付宝", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        activity.findViewById<ImageView>(R.id.ivReturn).performClick()
        assertTrue(activity.isFinishing)
    }
}
