/*
 * Sends the login-related requests: asking for an SMS code, logging in with phone and code,
 * third-party login by code, and binding a phone to a unionid. Each method puts its arguments into
 * a string map, turns that map into a form-data body, passes the API call through the inherited
 * observe, and subscribes an observer that routes the response to the caller's BaseCallback. The
 * methods share only the api proxy. Nothing in this class enforces an order, such as requesting a
 * code before logging in.
 */
package com.calderix.svideo.manager.model

import android.util.ArrayMap

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.Client
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.client.ClientLoader
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.API

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LoginModel : ClientLoader() {
    /**
     * Built once per LoginModel and reused by all four request methods; the base URL and the API
     * interface decide where each call goes.
     */
    private val api = Client.INSTANCE.create<API>("https://api.svideo.example/", API::class.java)
    /**
     * 获取短信验证码
     */
    fun getCodeByPhone(phone: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // The map keys are sent as the form field names.
        val map = ArrayMap<String, String>()
        map["phone"] = phone
        val data = Client.INSTANCE.responseBodyFormData<Map<String, String>>(map)
        observe(api.getCodeByPhone(data))
                .subscribe(object : Observer<BaseResponse<NullBean>> {
                    override fun onNext(t: BaseResponse<NullBean>) {
                        // A response that arrives but is not isSuccess still goes to onError with
                        // its message, so the listener handles both kinds of failure in one place.
                        if (t.isSuccess) listener.onSuccess(t) else listener.onError(t.message)
                    }

                    override fun onError(e: Throwable) {
                        // Network or parsing failures arrive here as a Throwable;
                        // ClientErrorEncode turns them into the value that listener.onError takes.
                        listener.onError(ClientErrorEncode.instance.errorEncode(e))
                    }

                    // Completion is ignored, so the listener hears only from onNext or onError.
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                })
    }

    /**
     * 登录
     */
    fun getLogin(phone: String, code: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // This follows the same flow as getCodeByPhone; only the map fields and the API method
        // differ.
        val map = ArrayMap<String, String>()
        map["phone"] = phone
        map["code"] = code
        val data = Client.INSTANCE.responseBodyFormData<Map<String, String>>(map)
        observe(api.getLogin(data))
                .subscribe(object : Observer<BaseResponse<NullBean>> {
                    override fun onNext(t: BaseResponse<NullBean>) {
                        if (t.isSuccess) listener.onSuccess(t) else listener.onError(t.message)
                    }

                    override fun onError(e: Throwable) {
                        listener.onError(ClientErrorEncode.instance.errorEncode(e))
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                })
    }

    /**
     * 第三方登录
     */
    fun getThirdLogin(code: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Third-party login sends only the code, with no phone.
        val map = ArrayMap<String, String>()
        map["code"] = code
        val data = Client.INSTANCE.responseBodyFormData<Map<String, String>>(map)
        observe(api.getThirdLogin(data))
                .subscribe(object : Observer<BaseResponse<NullBean>> {
                    override fun onNext(t: BaseResponse<NullBean>) {
                        if (t.isSuccess) listener.onSuccess(t) else listener.onError(t.message)
                    }

                    override fun onError(e: Throwable) {
                        listener.onError(ClientErrorEncode.instance.errorEncode(e))
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                })
    }

    /**
     * 绑定手机号
     */
    fun getBindPhone(unionid:String,phone:String,code:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Binding sends the unionid together with the phone and SMS code in a single form body.
        val map = ArrayMap<String, String>()
        map["unionid"] = unionid
        map["phone"] = phone
        map["code"] = code
        val data = Client.INSTANCE.responseBodyFormData<Map<String, String>>(map)
        observe(api.getBindPhone(data))
                .subscribe(object : Observer<BaseResponse<NullBean>> {
                    override fun onNext(t: BaseResponse<NullBean>) {
                        if (t.isSuccess) listener.onSuccess(t) else listener.onError(t.message)
                    }

                    override fun onError(e: Throwable) {
                        listener.onError(ClientErrorEncode.instance.errorEncode(e))
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                })
    }
}
