/*
 * Loads the courier company list when the screen starts, and only after that load succeeds does
 * tapping the company field open a picker over the list. The picked name is kept in
 * courierCompany, which the send button and getSendOutGoods both read, so shipping is blocked
 * until a company is chosen and a courier number is typed. A successful send sets result code 150
 * and closes the screen. A failed one leaves the form as it was, so the user can try again.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.KeyboardHelper
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.model.MainModel

/**
 * Ships the order of the "id" extra: a courier company from the server's list and a courier
 * number. Answers 150 to OrderFragment, which then reloads its list.
 */
class SendOutGoodsActivity : BaseAppActivity() {
    val mMainModel = MainModel()
    /**
     * Empty until the picker chooses a name; the send button treats empty as no choice made.
     */
    private var courierCompany = ""

    override fun initView(): Int {
        return R.layout.activity_send_out_goods
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "发货"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvSend).setOnClickListener {
            // The keyboard is hidden first, whether or not the checks below pass.
            KeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etCourierNumber))
            // Trimmed, so a number made only of spaces counts as empty and is rejected below.
            val courierNumber = findViewById<EditText>(R.id.etCourierNumber).text.toString().trim()
            if (TextUtils.isEmpty(courierCompany)) {
                EasyToast.DEFAULT.show("请选择快递公司")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(courierNumber)) {
                EasyToast.DEFAULT.show("请输入快递单号")
                return@setOnClickListener
            }
            // A missing "id" extra sends an empty order ID instead of stopping here.
            getSendOutGoods(intent.getStringExtra("id") ?: "", courierNumber)
        }
    }

    override fun initData() {
        getCourierCompanyList()
    }

    fun getCourierCompanyList() {
        mMainModel.getCourierCompanyList(object : BaseCallback<BaseResponse<List<String>>> {
            override fun onSuccess(result: BaseResponse<List<String>>) {
                val companies = result.data ?: listOf()
                // The click listener is installed only on success, so if the list fails to load,
                // tapping the company field does nothing.
                findViewById<TextView>(R.id.tvCompany).setOnClickListener {
                    val pvOptions = OptionsPickerBuilder(mContext, object : OnOptionsSelectListener {
                        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View) {
                            // An index outside the list returns early and leaves the previous
                            // choice and its label untouched.
                            courierCompany = companies.getOrNull(options1) ?: return
                            findViewById<TextView>(R.id.tvCompany).text = courierCompany
                        }
                    }).build()
                    pvOptions.setPicker(companies)
                    pvOptions.setTitleText("选择快递公司")
                    pvOptions.show()
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getSendOutGoods(orderid: String, courierNumber: String) {
        showLoadingProgress("正在发货")
        // The chosen company is read from the field at send time, not captured when the button was
        // bound.
        mMainModel.getSendOutGoods(orderid, courierCompany, courierNumber, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.message)
                setResult(150)
                finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
