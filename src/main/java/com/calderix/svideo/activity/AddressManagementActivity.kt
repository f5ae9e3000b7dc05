/*
 * Lists the user's saved addresses and lets them pick one to hand back to the calling screen, edit
 * one, delete one after confirming, or add a new one. The list is fetched from MainModel on every
 * onResume, so it reloads each time the screen comes back into view, including after the add or
 * edit screens close. Deletion asks the server first, and only on success removes the row locally
 * at the position captured when the delete button was tapped.
 */
package com.calderix.svideo.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.adapter.AddressAdapter
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.AddressBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.dialog.MessageDialog
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import java.util.ArrayList

class AddressManagementActivity : BaseAppActivity() {
    /**
     * Created in bindEvent; getAddressList and getAddressDel both use it, so it must exist before
     * either runs.
     */
    private lateinit var mAddressAdapter: AddressAdapter
    val mMainModel = MainModel()
    /**
     * Replaced as a whole by each successful list load, and shrunk by position in getAddressDel.
     */
    var list: MutableList<AddressBean> = ArrayList()
    override fun initView(): Int {
        return R.layout.activity_address_manage
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "收货地址"

        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { ActivityStackManager.getInstances().finish() }
        // Starts empty; rows only arrive through getAddressList.
        mAddressAdapter = AddressAdapter(mContext, java.util.ArrayList(), R.layout.adapter_address)
        mAddressAdapter.setOnItemClickListener(object :MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // Hand the picked address back to the caller
                val intent = Intent()
                intent.putExtra("id",mAddressAdapter.getItem(position).id)
                intent.putExtra("name",mAddressAdapter.getItem(position).consignee)
                intent.putExtra("phone",mAddressAdapter.getItem(position).phone)
                // Joins the four parts with no separator and turns each null part into empty text,
                // so province "A", city null, district "C" and address "D" give "ACD".
                intent.putExtra("address","${mAddressAdapter.getItem(position).province?:""}${mAddressAdapter.getItem(position).city?:""}${mAddressAdapter.getItem(position).district?:""}${mAddressAdapter.getItem(position).address?:""}")
                // The caller has to check for result code 150 to read the id, name, phone and
                // address extras.
                setResult(150, intent)
                ActivityStackManager.getInstances().finish()
            }
        })
        mAddressAdapter.setOnItemBtnClickListener(object : AddressAdapter.BtnClickListener {
            override fun onItemEditClick(view: View, position: Int) {
                val bundle = Bundle()
                // The whole AddressBean goes to the edit screen as a Serializable under the key
                // "data".
                bundle.putSerializable("data", mAddressAdapter.getItem(position))
                openActivity(EditAddressActivity::class.java, bundle)
            }

            override fun onItemDelClick(view: View, position: Int) {
                MessageDialog(mContext).setLabel("温馨提示").setMessage("确定要删除吗？")
                    .setRightBtn("确定").setGravity(Gravity.CENTER).setLeftBtn("取消")
                    .setEvent(object : MessageDialog.Event {
                        override fun onTrue() {
                            val addressId = mAddressAdapter.getItem(position).id
                            // A null id is sent as an empty string.
                            getAddressDel(addressId?:"", position)
                        }
                    }).showView()
            }

        })

        findViewById<RecyclerView>(R.id.rvAddress).adapter = mAddressAdapter
        // A change duration of 0 turns off the cross-fade when rows are rebound.
        findViewById<RecyclerView>(R.id.rvAddress).itemAnimator?.changeDuration = 0

        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            openActivity(AddAddressActivity::class.java)
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, so additions or edits made on other screens appear when the user
        // comes back here.
        getAddressList()
    }

    fun getAddressList() {
        mMainModel.getAddressList(object :BaseCallback<BaseResponse<List<AddressBean>>>{
            override fun onSuccess(result: BaseResponse<List<AddressBean>>) {
                // Null data leaves the current rows on screen; otherwise the response list becomes
                // the list that later deletions remove from.
                result.data?.let {
                    list = it as MutableList<AddressBean>
                    mAddressAdapter.updateData(list)
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })

    }

    /**
     * On error the row stays and the server message is shown as a toast.
     */
    fun getAddressDel(addressId: String, position: Int) {
        mMainModel.getAddressDel(addressId,object :BaseCallback<BaseResponse<NullBean>>{
            override fun onSuccess(result: BaseResponse<NullBean>) {
                list.removeAt(position)
                // Removes and animates only the deleted row instead of rebinding every row.
                mAddressAdapter.notifyItemRemoved(position)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    override fun initData() {

    }


}
