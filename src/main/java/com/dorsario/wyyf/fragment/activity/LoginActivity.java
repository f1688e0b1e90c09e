/*
 * Signs the user in, either with a phone number and password posted to the phone login endpoint,
 * or through a QQ, WeChat or Weibo authorization from ShareSDK whose platform user id is posted to
 * a second endpoint. On a successful reply, both paths copy the first record of the "result" array
 * into a UserInfo, serialize it with Gson, store it under "userInfo" in the "wyyf_loginInfo"
 * preferences and finish the activity. The preferences editor is created in onCreate, and the
 * request callbacks write through it afterwards. The type field is set by the third-party button
 * handlers and read later when the server request is built. If the third-party endpoint reports
 * failure, the screen hands the uid and type to Regist2Activity.
 */
package com.dorsario.wyyf.fragment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the codes posted through UIHandler come back to handleMessage,
 * and PlatformActionListener so ShareSDK reports the outcome of showUser to onComplete, onError
 * and onCancel.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements
        Handler.Callback, PlatformActionListener {
    @ViewInject(R.id.login)
    private Button btnLogin;
    @ViewInject(R.id.go_back)
    private ImageView go_back;
    /** 用户账号 **/
    @ViewInject(R.id.login_phone)
    private EditText loginPhone;
    /** 用户密码 **/
    @ViewInject(R.id.login_pwd)
    private EditText loginPwd;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.text_wj)
    private TextView text_wj;
    /**
     * Shown when the phone login request starts and dismissed in both its success and failure
     * callbacks; the third-party request never shows it.
     */
    private MyHintProgress progress;

    /** 保存登录信息 **/
    private SharedPreferences MyPreferences = null;
    /**
     * Stays null until doPreResave runs in onCreate; both success callbacks write the serialized
     * user through it.
     */
    private SharedPreferences.Editor editor = null;

    /**
     * Shared between the click handlers and authlogin: the last platform button tapped decides the
     * value sent to the server and passed on to Regist2Activity.
     */
    private String type;// 登陆类型 1微博 2微信 3qq

    /**
     * Codes posted to this activity through UIHandler; handleMessage's switch has only its default
     * branch, so it returns false for each of them.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @OnClick methods; the view calls below would
        // hit null fields if they ran before it.
        ViewUtils.inject(this);
        // Paired with stopSDK in onDestroy; the platform objects built in the click handlers rely
        // on the SDK being initialised here.
        ShareSDK.initSDK(this);
        progress = new MyHintProgress();
        title.setText(R.string.mine_login);
        go_back.setVisibility(View.VISIBLE);
        text_wj.setVisibility(View.VISIBLE);
        text_wj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetpwdActivity.class);
                startActivity(intent);
            }
        });
        // Opens the preferences editor before any login request can be sent, so the success
        // callbacks always find it set.
        doPreResave();
    }

    /**
     * @Description 返回
     * @return void
     * @param view
     */
    @OnClick(R.id.go_back)
    public void goback(View view) {
        finish();
    }

    /**
     * 注册
     * @return void
     * @param view
     */
    @OnClick(R.id.register)
    public void register(View view) {
        Intent intent = new Intent(this, RegistActivity.class);
        startActivity(intent);
    }

    /**
     * @Description 登录
     * @return void
     * @param view
     */
    @OnClick(R.id.login)
    public void login(View view) {
        loginTask();
    }

    // 初始化传参
    private void loginTask() {
        // When the network check fails, only a toast is shown and no field is read or request
        // sent.
        boolean networkFlag = checkNetwork();
        if (!networkFlag) {// 网络错误
            showToast(getResources().getString(R.string.jiancha));
        } else { // 网络正常
            // Both inputs are trimmed first, so a field holding only spaces counts as empty and is
            // rejected below.
            final String userphone = loginPhone.getText().toString().trim(); // 用户手机
            String userpwd = loginPwd.getText().toString().trim(); // 用户密码
            if (TextUtils.isEmpty(userphone)) {
                showToast("电话号码不能为空!");
            } else if (TextUtils.isEmpty(userpwd)) {
                showToast("密码不能为空!");
            } else {
                RequestParams params = new RequestParams();
                // The server receives a single form field named "json" whose value is this object
                // as text, e.g. {"username":"13800000000","password":"abc"}.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username", userphone);
                    jsonObject.put("password", userpwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.addBodyParameter("json", jsonObject.toString());

                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        "https://www.app-server.example/services/phonelogin", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                // Runs when the request begins, so the progress hint is up while
                                // the POST is in flight.
                                progress.initProgress(LoginActivity.this);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                progress.dismiss();
                                try {
                                    // "success" and "msg" are read with the throwing getters, so a
                                    // reply without either key, or one that is not JSON, goes to
                                    // the catch block and shows the generic server-failure text.
                                    JSONObject object = new JSONObject(
                                            arg0.result);
                                    boolean success = object
                                            .getBoolean("success");
                                    String msg = object.getString("msg");
                                    if (success) {
                                        showToast(msg);
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setLoginflag(object
                                                .getString("loginflag"));
                                        // Only element 0 of "result" is used; an empty array makes
                                        // getJSONObject throw, which also lands in the catch
                                        // block.
                                        JSONArray loginArrays = object
                                                .getJSONArray("result");
                                        JSONObject userInforObject = loginArrays
                                                .getJSONObject(0);
                                        userInfo.setLoginState(userInforObject
                                                .getString("ae_st_lockstate"));
                                        userInfo.setUserId(userInforObject
                                                .getString("ae_st_id"));

                                        // Optional fields: optString with a null fallback returns
                                        // null only when the key is absent, and then an empty
                                        // string is stored so the saved JSON always carries the
                                        // field.
                                        if (userInforObject.optString("ae_st_tell", null)!=null) {
                                            userInfo.setAe_st_tell(userInforObject
                                                    .getString("ae_st_tell"));
                                        }else {
                                            userInfo.setAe_st_tell("");
                                        }

                                        if (userInforObject.optString("ag_st_url", null)!=null) {
                                            userInfo.setAg_st_url(userInforObject
                                                    .getString("ag_st_url"));
                                        }else {
                                            userInfo.setAg_st_url("");
                                        }

                                        if (userInforObject.optString("ae_st_name", null)!=null) {
                                            userInfo.setAe_st_name(userInforObject
                                                    .getString("ae_st_name"));
                                        }else {
                                            userInfo.setAe_st_name("");
                                        }

                                        if (userInforObject.optString("ae_st_intro", null)!=null) {
                                            userInfo.setAe_st_intro(userInforObject
                                                    .getString("ae_st_intro"));
                                        }else {
                                            userInfo.setAe_st_intro("");
                                        }

                                        // The server key "ae_st_shshi" is stored through the
                                        // address setter, so the saved UserInfo keeps it under the
                                        // address property.
                                        if (userInforObject.optString("ae_st_shshi", null)!=null) {
                                            userInfo.setAe_st_address(userInforObject
                                                    .getString("ae_st_shshi"));
                                        }else {
                                            userInfo.setAe_st_address("");
                                        }

                                        if (userInforObject.optString("ae_nm_age", null)!=null) {
                                            userInfo.setAe_nm_age(userInforObject
                                                    .getString("ae_nm_age"));
                                        }else {
                                            userInfo.setAe_nm_age("");
                                        }

                                        if (userInforObject.optString("ae_st_sex", null)!=null) {
                                            userInfo.setAe_st_sex(userInforObject
                                                    .getString("ae_st_sex"));
                                        }else {
                                            userInfo.setAe_st_sex("");
                                        }

                                        // The whole UserInfo is saved as one Gson string; commit
                                        // writes synchronously, so the value is on disk before
                                        // finish runs.
                                        Gson gson = new Gson();
                                        String userInfoJson = gson
                                                .toJson(userInfo);
                                        editor.putString("userInfo",
                                                userInfoJson);
                                        editor.commit();
                                        // Closes the login screen only after the user record is
                                        // stored; on a reported failure the screen stays open with
                                        // the server's message.
                                        finish();

                                    } else {
                                        showToast(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showToast(getResources()
                                            .getString(R.string.load_dialog_fwf));
                                }
                            }

                            // Called for transport or HTTP errors; the hint is dismissed and the
                            // same generic text is shown as for a bad reply.
                            @Override
                            public void onFailure(HttpException arg0,
                                                  String arg1) {
                                progress.dismiss();
                                showToast(getResources()
                                        .getString(R.string.load_dialog_fwf));
                            }
                        });

            }
        }
    }

    /**
     * Creates the private preferences file and keeps one editor that both success callbacks reuse.
     */
    private void doPreResave() {
        MyPreferences = getSharedPreferences("wyyf_loginInfo", MODE_PRIVATE);
        editor = MyPreferences.edit();
    }


    /**
     * qq登陆
     * @return void
     * @param view
     */
    @OnClick(R.id.login_qq)
    public void login_qq(View view){
        // Set before authorize because authlogin, reached either directly or later through
        // onComplete, reads this field when it builds the request.
        type = "3";
        authorize(new QQ(this));
    }

    /**
     * 微信登录
     * @return void
     * @param view
     */
    @OnClick(R.id.login_wx)
    public void login_wx(View view){
        type = "2";
        authorize(new Wechat(this));
    }

    /**
     * 微博登录
     * @return void
     * @param view
     */
    @OnClick(R.id.login_wb)
    public void login_wb(View view){
        type = "1";
        authorize(new SinaWeibo(this));
    }

    /**
     * With valid stored credentials and a known user id, the platform UI is skipped and the server
     * login runs at once. Otherwise the listener is registered and showUser asks the platform for
     * the current user, whose outcome arrives in onComplete, onError or onCancel with
     * ACTION_USER_INFOR.
     */
    private void authorize(Platform plat) {
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            String name = plat.getDb().getUserName();
            if (userId != null) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);

                // Posts MSG_LOGIN with the platform name before the server request is sent.
                login(plat.getName(), userId, null);
                // 授权过有用户信息
                authlogin(userId,name);
                return;
            }
        }
        // The listener must be set before showUser, or its result would not reach this activity.
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(true);
        // 获取用户资料
        plat.showUser(null);
    }

    /**
     * Posts the platform user id and the current type to the third-party login endpoint, without
     * the progress hint. A true "success" is handled exactly like a phone login; a false one opens
     * Regist2Activity with the uid and type and closes this screen.
     */
    private void authlogin(final String uid,String uname){
        RequestParams params=new RequestParams();
        JSONObject jsonObject=new JSONObject();
        try {
            // uid is final so the response callback can pass it to Regist2Activity; type, by
            // contrast, is read from the field again when the response arrives.
            jsonObject.put("uid", uid);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("json", jsonObject.toString());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://www.app-server.example/services/loginOth",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Any failed request leaves the login screen open with a toast; no
                        // registration screen is opened.
                        showToast("访问服务器失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            // A reply that is not JSON or lacks "success", "msg", "loginflag" or
                            // the first "result" record throws and ends in the toast in the catch
                            // block.
                            JSONObject object = new JSONObject(arg0.result);
                            boolean success = object
                                    .getBoolean("success");
                            String msg = object.getString("msg");
                            if (success) {
                                showToast(msg);
                                UserInfo userInfo = new UserInfo();
                                userInfo.setLoginflag(object
                                        .getString("loginflag"));// 判断是否登录
                                JSONArray loginArrays = object
                                        .getJSONArray("result");// result的集合
                                JSONObject userInforObject = loginArrays
                                        .getJSONObject(0);

                                userInfo.setLoginState(userInforObject
                                        .getString("ae_st_lockstate"));
                                userInfo.setUserId(userInforObject
                                        .getString("ae_st_id"));

                                // Same absent-key rule as the phone login: a missing field is
                                // saved as an empty string.
                                if (userInforObject.optString("ae_st_tell", null)!=null) {
                                    userInfo.setAe_st_tell(userInforObject
                                            .getString("ae_st_tell"));
                                }else {
                                    userInfo.setAe_st_tell("");
                                }

                                if (userInforObject.optString("ag_st_url", null)!=null) {
                                    userInfo.setAg_st_url(userInforObject
                                            .getString("ag_st_url"));
                                }else {
                                    userInfo.setAg_st_url("");
                                }

                                if (userInforObject.optString("ae_st_name", null)!=null) {
                                    userInfo.setAe_st_name(userInforObject
                                            .getString("ae_st_name"));
                                }else {
                                    userInfo.setAe_st_name("");
                                }

                                if (userInforObject.optString("ae_st_intro", null)!=null) {
                                    userInfo.setAe_st_intro(userInforObject
                                            .getString("ae_st_intro"));
                                }else {
                                    userInfo.setAe_st_intro("");
                                }

                                if (userInforObject.optString("ae_st_shshi", null)!=null) {
                                    userInfo.setAe_st_address(userInforObject
                                            .getString("ae_st_shshi"));
                                }else {
                                    userInfo.setAe_st_address("");
                                }

                                if (userInforObject.optString("ae_nm_age", null)!=null) {
                                    userInfo.setAe_nm_age(userInforObject
                                            .getString("ae_nm_age"));
                                }else {
                                    userInfo.setAe_nm_age("");
                                }

                                if (userInforObject.optString("ae_st_sex", null)!=null) {
                                    userInfo.setAe_st_sex(userInforObject
                                            .getString("ae_st_sex"));
                                }else {
                                    userInfo.setAe_st_sex("");
                                }

                                Gson gson = new Gson();
                                String userInfoJson = gson
                                        .toJson(userInfo);
                                editor.putString("userInfo",
                                        userInfoJson);
                                editor.commit();
                                finish();

                            } else {
                                // Reached when the server answers with "success" false; msg is not
                                // shown here, and the user moves on to Regist2Activity.
                                Intent intent=new Intent(LoginActivity.this, Regist2Activity.class);
                                intent.putExtra("uid",uid);
                                intent.putExtra("type",type);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("访问服务器失败");
                        }
                    }
                });
    }


    /**
     * Wraps the platform name in a MSG_LOGIN message and posts it through UIHandler, which
     * delivers it to handleMessage.
     */
    private void login(String plat, String userId,
                       HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }


    @Override
    protected void onDestroy() {
        // Releases what initSDK set up in onCreate, before the base class tears the activity down.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every code, including the five defined above, falls to default and is reported as
        // unhandled.
        switch (msg.what) {
            default:
                return false;
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Only the user-info request started by showUser is acted on; cancels for other actions
        // are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // After showUser succeeds, the platform's stored user id is read and the same server login
        // used for cached credentials runs.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform.getName(), platform.getDb().getUserId(), res);

            String userId=platform.getDb().getUserId();
            String name=platform.getDb().getUserName();
            authlogin(userId,name);

        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // The stack trace is printed for every failed action, while only user-info failures post
        // MSG_AUTH_ERROR.
        t.printStackTrace();
    }

}
