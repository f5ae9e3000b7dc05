/*
 * Lets the user edit an existing address received in the launching Intent and submit the changes.
 * initData fills the form from the AddressBean, records its id and region codes, then fetches the
 * region tree into list. Picking a region in the city picker rebuilds the three codes by name
 * lookup in that tree. Saving validates the form and sends the current codes with it to the update
 * call, closing the screen on success. The codes are shared state: initData sets them first, the
 * picker overwrites them, and save reads whatever was set last.
 */
package com.calderix.svideo.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.KeyboardHelper
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.AddressBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.lljjcoder.citypickerview.model.ProvinceModel
import com.lljjcoder.citypickerview.widget.CityPicker
import kotlinx.android.synthetic.main.activity_add_address.*

class EditAddressActivity : BaseAppActivity() {
    val mMainModel = MainModel()
    // Region names behind the tvAddrss label, set from the bean and then from each picker
    // selection.
    private var provinceName = ""
    private var cityName = ""
    private var districtName = ""
    // Codes sent on save; they start as the bean's ids, so saving without reopening the picker
    // keeps the original region.
    var provinceCode = ""
    var cityCode = ""
    var districtCode = ""
    var addressId = ""
    // Region tree used by the picker and by getCode; it stays empty until getAddressRegion
    // succeeds, so a lookup made before then finds no codes.
    var list: MutableList<ProvinceModel> = ArrayList()

    override fun initView(): Int {
        return R.layout.activity_add_address
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "编辑地址"
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        tvAddrss.setOnClickListener {
            initCityPicker()
        }
        tvSave.setOnClickListener {
            val mConsignee = etName.text.toString()
            val mPhone = etPhone.text.toString()
            val mRegion = tvAddrss.text.toString()
            val mAddress = etAddressDetails.text.toString()
            // The switch maps to "1" or "0", the same value initData compares against.
            val mIsDefault = if (defaultValueSwitch.isOn) "1" else "0"
            if (TextUtils.isEmpty(mConsignee)) {
                EasyToast.DEFAULT.show("请输入姓名")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(mPhone)) {
                EasyToast.DEFAULT.show("请输入手机号码")
                return@setOnClickListener
            }
            // Only the displayed label is checked here; the codes sent are whatever initData or
            // getCode last stored.
            if (TextUtils.isEmpty(mRegion)) {
                EasyToast.DEFAULT.show("请选择所在地区")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(mAddress)) {
                EasyToast.DEFAULT.show("请输入详细地址")
                return@setOnClickListener
            }
            getAddressUpdate(
                mConsignee,
                mPhone,
                provinceCode,
                cityCode,
                districtCode,
                mAddress,
                mIsDefault
            )
        }
    }

    override fun initData() {
        // The cast throws if the "data" extra is missing or is not an AddressBean.
        val result = intent.getSerializableExtra("data") as AddressBean
        etName.setText(result.consignee)
        etPhone.setText(result.phone)
        etAddressDetails.setText(result.address)
        addressId = result.id?:""
        provinceCode = result.province_id?:""
        cityCode = result.city_id?:""
        districtCode = result.district_id?:""
        provinceName = result.province?:""
        cityName = result.city?:""
        districtName = result.district?:""
        // The label is a plain join of the names, e.g. A, B and C show as "ABC".
        tvAddrss.text = provinceName + cityName + districtName
        defaultValueSwitch.isOn = result.is_default == "1"
        // Region data is fetched only after the form is filled, behind a loading dialog.
        getAddressRegion()
    }

    private fun initCityPicker() {
        KeyboardHelper.hideKeyboard(etName)
        // The picker is built from whatever list holds right now, with its wheels preset to a
        // fixed default province, city and district.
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
        //监听方法，获取选择结果
        cityPicker.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {
            override fun onSelected(vararg citySelected: String) {
                // Reads indexes 0 to 2, so a selection with fewer than three entries would throw.
                tvAddrss.text = citySelected[0] + citySelected[1] + citySelected[2]
                provinceName = citySelected[0]
                cityName = citySelected[1]
                districtName = citySelected[2]
                getCode(citySelected[0], citySelected[1], citySelected[2])
            }

            override fun onCancel() {}
        })
    }

    private fun getCode(
        provinceName: String,
        cityName: String,
        districtName: String
    ) {
        // Codes are cleared first, so any name that is not found leaves an empty code rather than
        // a stale one.
        provinceCode = ""
        cityCode = ""
        districtCode = ""
        if (TextUtils.isEmpty(provinceName)) return

            // Matches province, then city, then district by exact name; e.g. if the province
            // matches but no city in its cityList has that name, provinceCode is set and cityCode
            // stays empty. The outer loops do not stop at a match, so a later entry with the same
            // name would overwrite the code.
            for (provinceModel in list) {
                if (provinceModel.name == provinceName) {
                    provinceCode = provinceModel.id
                    if (TextUtils.isEmpty(cityName)) continue

                        for (cityModel in provinceModel.cityList) {
                            if (cityModel.name == cityName) {
                                cityCode = cityModel.id
                                if (TextUtils.isEmpty(districtName)) continue

                                    for (districtModel in cityModel.distinctList) {
                                        if (districtModel.name == districtName) {
                                            districtCode = districtModel.id
                                            break
                                        }
                                    }
                            }
                        }

                }
            }

    }

    fun getAddressRegion() {
        showLoadingProgress("")
        mMainModel.getAddressRegion(object : BaseCallback<BaseResponse<List<ProvinceModel>>> {
            override fun onSuccess(result: BaseResponse<List<ProvinceModel>>) {
                cancelLoadingProgress()
                // Replaces the whole tree with the response data; the cast assumes the payload is
                // a mutable list.
                list = result.data as MutableList<ProvinceModel>
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getAddressUpdate(
        consignee: String,
        phone: String,
        provinceId: String,
        cityId: String,
        districtId: String,
        address: String,
        isDefault: String
    ) {
        showLoadingProgress("正在修改")
        // addressId, taken from the bean in initData, selects the record to update.
        mMainModel.getAddressUpdate(addressId,
            consignee,
            phone,
            provinceId,
            cityId,
            districtId,
            address,
            isDefault,
            object : BaseCallback<BaseResponse<NullBean>> {
                override fun onSuccess(result: BaseResponse<NullBean>) {
                    cancelLoadingProgress()
                    // Closes this screen only after the server accepts the update; on error the
                    // form stays open for another try.
                    ActivityStackManager.getInstances().finish()
                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }
}
