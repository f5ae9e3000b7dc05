/*
 * Collects a new shipping address and submits it through MainModel. initData first fetches the
 * province tree into list. Tapping the region field opens a CityPicker built from that list, and
 * getCode maps the chosen province, city and district names back to ids. Saving checks the text
 * fields in order, then posts the names, phone, ids, detail and default flag, and success closes
 * the screen. The picker and getCode only have data once getAddressRegion has succeeded, so the
 * region lookup depends on that request finishing first.
 */
package com.calderix.svideo.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.KeyboardHelper
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.lljjcoder.citypickerview.model.ProvinceModel
import com.lljjcoder.citypickerview.widget.CityPicker
import com.sevenheaven.iosswitch.ShSwitchView

// New address
class AddAddressActivity : BaseAppActivity() {
    val mMainModel = MainModel()
    private var provinceName = "";
    private var cityName = "";
    private var districtName = "";
    /**
     * These ids are filled in by getCode from the picker selection, and the save request sends
     * them instead of the displayed names.
     */
    var provinceCode = "";
    var cityCode = "";
    var districtCode = "";
    /**
     * Holds the province tree from the region request; it is replaced on success and read by both
     * the picker and getCode.
     */
    var list: MutableList<ProvinceModel> = arrayListOf()
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).setText("新增地址")
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        //Region
        findViewById<TextView>(R.id.tvAddrss).setOnClickListener {
            initCityPicker()
        }
        //Save
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            var name = findViewById<EditText>(R.id.etName).text.toString()
            var phone = findViewById<EditText>(R.id.etPhone).text.toString()
            var region = findViewById<TextView>(R.id.tvAddrss).text.toString()
            var addressDetails = findViewById<EditText>(R.id.etAddressDetails).text.toString()
            // The default flag is sent as the string "1" when the switch is on and "0" otherwise.
            var isDefault = if (findViewById<ShSwitchView>(R.id.defaultValueSwitch).isOn) "1" else "0"
            // The checks run in field order, so only the first empty field gets a toast: with name
            // and phone both empty, only the name prompt shows. The region check reads the
            // picker's displayed text, not the resolved ids.
            if (TextUtils.isEmpty(name)) {
                EasyToast.DEFAULT.show("请输入姓名")
            } else if (TextUtils.isEmpty(phone)) {
                EasyToast.DEFAULT.show("请输入手机号码")
            } else if (TextUtils.isEmpty(region)) {
                EasyToast.DEFAULT.show("请选择所在地区")
            } else if (TextUtils.isEmpty(addressDetails)) {
                EasyToast.DEFAULT.show("请输入详细地址")
            } else {
                getAddressAdd(name, phone, provinceCode, cityCode, districtCode, addressDetails, isDefault)
            }


        }
    }

    override fun initData() {

        // Starts the region download when the screen initialises, so the picker has data before
        // the user taps the region field.
        getAddressRegion()
    }

    private fun initCityPicker() {
        // Hides the soft keyboard, using the name field as the anchor view, before the picker
        // popup opens.
        KeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etName));
        //Expanded city picker settings
        val cityPicker = CityPicker.Builder(this)
            .textSize(20)
            .titleTextColor("#333333")
            .backgroundPop(-0x60999999)
            .province("山东省")
            .city("济南市")
            .district("市中区")
            .textColor(Color.parseColor("#333333"))
            .provinceCyclic(true)
            .cityCyclic(false)
            .districtCyclic(false)
            .visibleItemsCount(5)
            .itemPadding(10)
            .confirTextColor("#333333")
            .build(list)
        cityPicker.show()
        //Listen for event address selection
        cityPicker.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {
            override fun onSelected(vararg citySelected: String) {
                //Returns the results
                //Province city region
                findViewById<TextView>(R.id.tvAddrss).setText(citySelected[0] + "" + citySelected[1] + "" + citySelected[2])
                provinceName = citySelected[0];
                cityName = citySelected[1]
                districtName = citySelected[2]
                getCode(provinceName, cityName, districtName)
            }

            override fun onCancel() {}
        })
    }

    /**
     * Walks list for the province whose name matches, then its city, then its district, copying
     * each id. All codes are cleared first, so a name that matches nothing leaves that level and
     * the levels below it empty. For example, selecting A/B/C where B is not in A's cityList sets
     * only provinceCode.
     */
    private fun getCode(provinceName: String, cityName: String, districtName: String) {
        provinceCode = "";
        cityCode = ""
        districtCode = ""
        if (!TextUtils.isEmpty(provinceName)) {
            for (provinceModel in list) {
                if (provinceModel.name == provinceName) {
                    provinceCode = provinceModel.id
                    if (!TextUtils.isEmpty(cityName)) {
                        for (cityModel in provinceModel.cityList) {
                            if (cityModel.name == cityName) {
                                cityCode = cityModel.id
                                if (!TextUtils.isEmpty(districtName)) {
                                    for (districtModel in cityModel.distinctList) {
                                        if (districtModel.name == districtName) {
                                            districtCode = districtModel.id
                                            // The break stops only the district search at its
                                            // first match; the province and city loops keep
                                            // scanning.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 地区接口
     */
    fun getAddressRegion() {
        // The loading dialog is dismissed in both the success and the error callback.
        showLoadingProgress("")
        mMainModel.getAddressRegion(object : BaseCallback<BaseResponse<List<ProvinceModel>>> {
            override fun onSuccess(result: BaseResponse<List<ProvinceModel>>) {
                cancelLoadingProgress()
                // Casts the response data to a mutable list to store it; on error, list keeps its
                // previous contents, which start out empty.
                list = result.data as MutableList<ProvinceModel>;
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * 地址添加接口
     */
    fun getAddressAdd(
        consignee: String,
        phone: String,
        provinceId: String,
        cityId: String,
        districtId: String,
        address: String,
        isDefault: String
    ) {
        showLoadingProgress("正在上传")
        mMainModel.getAddressAdd(consignee,phone,provinceId,cityId,districtId,address,isDefault,object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                // The screen closes only after the request succeeds; on error the form stays
                // filled and only the message is shown.
                ActivityStackManager.instances.finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun initView(): Int {
        return R.layout.activity_add_address
    }

}
