package com.jalralio.util.mobile;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.jessyan.armscomponent.commonres.xview.EventBusHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum  MobileFunctionEnum {
    CONTACTS("Contacts") {
        @Override
        public boolean callbackJsData(CC cc) {
            String callbackKey = cc.getComponentName() + cc.getActionName();

            Context context = cc.getContext();
            //得到contentResolver对象
            ContentResolver cr = context.getContentResolver();
            //取得电话本中开始一项的光标
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds
                            .Phone.PHOTO_ID}, null, null, null);
            try {
                JSONArray jsonArray = new JSONArray();
                if(cursor.getCount() > 0 ) {
                    //向下移动光标
                    while(cursor.moveToNext()){
                        //取得联系人的名字索引
                        int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String name = cursor.getString(nameFieldColumnIndex);
                        //取得电话号码的索引值
                        int phoneNumberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        //得到手机号码
                        String phoneNumber = cursor.getString(phoneNumberColumnIndex);
                        // 默认是中国的, 去除区号、空格和-
                        phoneNumber = phoneNumber.replaceAll("^(\\+86)", "").replaceAll("^(86)", "");
                        phoneNumber = phoneNumber.replaceAll("-", "");
                        phoneNumber = phoneNumber.replaceAll(" ", "");
                        phoneNumber = phoneNumber.trim();
                        if (TextUtils.isEmpty(phoneNumber)) continue;
                        JSONObject node = new JSONObject();
                        node.put("name",name);
                        node.put("phoneNum",phoneNumber);
                        jsonArray.put(node);
                    }
                    EventBusHelper.sendMessage(callbackKey,0,"获取联系人",jsonArray);
                }else {
                    EventBusHelper.sendMessage(callbackKey,-1,"请重试，允许读取联系人权限",jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                //主动关闭游标
                cursor.close();
            }
            return true;
        }
    },
    JumpBrowser("JumpBrowser") {
        @Override
        public boolean callbackJsData(CC cc) {
            Map<String, Object> params = cc.getParams();
            if (!params.containsKey("url")) {
                CC.sendCCResult(cc.getCallId(), CCResult.error("url 不存在"));
                return false;
            }

            String url = params.get("url").toString();
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent. ACTION_VIEW , uri);
                cc.getContext().startActivity(intent);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
            } else {
                CC.sendCCResult(cc.getCallId(), CCResult.error("url不能为空"));
            }

            return true;
        }
    },
    CLIPBOARD("Clipboard") {
        @Override
        public boolean callbackJsData(CC cc) {
            if (!cc.getParams().containsKey("label")) {
                CC.sendCCResult(cc.getCallId(), CCResult.error("label不存在"));
                return false;
            }

            String tag = cc.getParams().get("label").toString();
            if (!TextUtils.isEmpty(tag)) {
                ClipboardManager manager = (ClipboardManager) cc.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText("label", tag));
                CC.sendCCResult(cc.getCallId(), CCResult.success());
            } else {
                CC.sendCCResult(cc.getCallId(), CCResult.error("请选择粘贴内容"));
            }

            return true;
        }
    },
    CALL_PHONE("CallPhone") {
        @Override
        public boolean callbackJsData(CC cc) {
            Map<String, Object> params = cc.getParams();
            if (!params.containsKey("tel")) {
                CC.sendCCResult(cc.getCallId(), CCResult.error("tel不存在"));
                return false;
            }

            String tel = params.get("tel").toString();
            if (!TextUtils.isEmpty(tel)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse("tel:" + tel);
                intent.setData(data);
                cc.getContext().startActivity(intent);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
            } else {
                CC.sendCCResult(cc.getCallId(), CCResult.error("电话号码错误 tel error"));
            }
            return true;
        }
    },
    SEND_EMAIL("SendEmail") {
        @Override
        public boolean callbackJsData(CC cc) {
            Map<String, Object> params = cc.getParams();
            if (!params.containsKey("mail")) {
                CC.sendCCResult(cc.getCallId(), CCResult.error("mail不存在"));
                return false;
            }

            String mail = params.get("mail").toString();
            if (!TextUtils.isEmpty(mail)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse("mailto:" + mail);
                intent.setData(data);
                cc.getContext().startActivity(intent);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
            } else {
                CC.sendCCResult(cc.getCallId(), CCResult.error("邮箱错误"));
            }
            return true;
        }
    },
    SEND_SMS("SendSMS") {
        @Override
        public boolean callbackJsData(CC cc) {
            Map<String, Object> params = cc.getParams();
            if (!params.containsKey("number") || !params.containsKey("body")) {
                CC.sendCCResult(cc.getCallId(), CCResult.error("短信不存在"));
                return true;
            }

            String number = params.get("number").toString().trim();
            String body = params.get("body").toString().trim();

            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("smsto:" + number));
            smsIntent.putExtra("sms_body", body);
            cc.getContext().startActivity(smsIntent);
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return true;
        }
    },
    JUMP_SETTING("JumpSetting") {
        @Override
        public boolean callbackJsData(CC cc) {
            cc.getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    },
    UPDATE_PHOTO("UpdatePhoto") {
        @Override
        public boolean callbackJsData(CC cc) {
            String callbackKey = cc.getComponentName() + cc.getActionName();
            Map<String, Object> params = cc.getParams();
            if (!params.containsKey("filePath")) {
                EventBusHelper.sendMessage(callbackKey, -1, "文件路径不存在", "{}");
                return true;
            }

            Context context = cc.getContext();

            String path = params.get("filePath").toString();
            AlbumNotifyHelper.insertImageToMediaStore(context, path, 0L);
            EventBusHelper.sendMessage(callbackKey, 0, "请到手机相册中查看", path);
            return true;
        }

        private ContentValues getVideoContentValues(Context context, File file, long time) {
            ContentValues values = new ContentValues();
            values.put("title", file.getName());
            values.put("_display_name", file.getName());
            values.put("mime_type", "video/mp4");
            values.put("datetaken", time);
            values.put("date_modified", time);
            values.put("date_added", time);
            values.put("_data", file.getAbsolutePath());
            values.put("_size", file.length());
            return values;
        }
    },

    APPS_INFO("AppsInfo") {
        @Override
        public boolean callbackJsData(CC cc) {

            String callbackKey = cc.getComponentName() + cc.getActionName();

            Map<String, Object> params = cc.getParams();
            boolean hasSystem = true;
            if (params.containsKey("hasSystem")) {
                hasSystem = Boolean.parseBoolean(params.get("hasSystem").toString());
            }

            JSONArray appsInfoUserJSON = null;
            try {
                appsInfoUserJSON = getJSONArrayByList(AppUtils.getAppsInfo(), hasSystem);
            } catch (JSONException e) {
                e.printStackTrace();
                EventBusHelper.sendMessage(callbackKey, -1, "获取应用失败, 请重试", null);
            }

            EventBusHelper.sendMessage(callbackKey, 0, "请到手机相册中查看", appsInfoUserJSON);

            Log.d("AppsInfo", "callbackJsData: " + appsInfoUserJSON);
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return true;
        }

        @SuppressLint("NewApi")
        public JSONArray getJSONArrayByList(List<AppUtils.AppInfo> appInfoList, boolean hasSystem) throws JSONException {
            JSONArray array = new JSONArray();
            if (appInfoList == null || appInfoList.isEmpty()) return array;
            // 图标是 Drawable, 不能转成 json
            appInfoList.forEach(appInfo -> appInfo.setIcon(null));

            if (!hasSystem) {
                List<AppUtils.AppInfo> userAppList = appInfoList.stream().filter(appInfo -> !appInfo.isSystem()).collect(Collectors.toList());
                array = new JSONArray(GsonUtils.toJson(userAppList));
            } else {
                array = new JSONArray(GsonUtils.toJson(appInfoList));
            }

            return array;
        }

    },


    // 未知
    UNKNOWN("unknown") {
        @Override
        public boolean callbackJsData(CC cc) {
            EventBusHelper.sendMessage(cc.getComponentName() + cc.getActionName(), -1, "unknown Action", "{}");
            return true;
        }
    };

    private String mAction;

    MobileFunctionEnum(String action) {
        this.mAction = action;
    }

    public static MobileFunctionEnum getValueByAction(String action) {
        for (MobileFunctionEnum fun : values()) {
            if (fun.mAction.equals(action)) {
                return fun;
            }
        }
        return UNKNOWN;
    }

    /**
     * 回调js函数
     */
    protected abstract boolean callbackJsData(CC cc);
}
