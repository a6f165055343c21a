package com.lorlatra.common.appupdate.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UPConstant;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.utils.DBTLogger;

/**
 * Normal update dialog with a header image loaded from app_update_bg_url; the layout again follows
 * alert_style.
 */
public class UpdateWithBannerDlg extends UpdateNormalDlg {

    private ImageView mBgImageV;

    public UpdateWithBannerDlg(Activity context, UpdateApp updateApp) {
        super(context, updateApp);
    }

    @Override
    protected int getMainLayoutId(UpdateApp updateApp) {
        // Mirrors the parent logic but picks the banner layouts. It must set isStyleDefault itself
        // because this override replaces the parent one.
        isStyleDefault = true;
        UpdateAppBean app = (UpdateAppBean)updateApp;
        if (null == app || null == app.getInfo()){
            DBTLogger.LogE("DBTAppUpdate", "mUpdateApp == null || mUpdateApp.getInfo()==null");
            return R.layout.dbt_update_with_banner_style_default;
        }
        if (UPConstant.ALERT_STYLE_ONE == app.getInfo().getAlert_style()) {
            //风格样式1，带横幅的升级弹框的风格样式1
            isStyleDefault = false;
            return R.layout.dbt_update_with_banner_style_one;
        } else {
            //风格样式0，带横幅的升级弹框的默认风格样式
            return R.layout.dbt_update_with_banner_style_default;
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mBgImageV =  view.findViewById(R.id.iv_update_dialog_head);
    }

    @Override
    protected void initData() {
        super.initData();
        if (null != mUpdateApp && null != mUpdateApp.getInfo()){
            // super.initData returns early on a null mUpdateApp or info, so the same check is
            // repeated here. An empty URL keeps the layout's own header image.
            String bgImage = mUpdateApp.getInfo().getApp_update_bg_url();
            if (!TextUtils.isEmpty(bgImage)) {
                loadImgByVolley(bgImage, mBgImageV);
            }
        }
    }

    @Override
    protected void initTheme(Bundle bundle){
        super.initTheme(bundle);
    }

    //用Volley方式加载图片
    public void loadImgByVolley(String imgUrl, final ImageView imageView){
        // The decode size is the screen width by the height of dp_255 from getDimension, which is
        // already in pixels. Volley's ImageRequest center-crops to that size.
        float imgViewH = mContext.get().getResources().getDimension(R.dimen.dp_255);
        ImageRequest request = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);
            }
        }, BaseActivityHelper.getScreenWidth(mContext.get()), (int) imgViewH,
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any load error the bundled default picture is shown instead.
                imageView.setImageResource(R.drawable.dbt_update_app_update_picture);
            }
        });

        // The app's one request queue, so no dispatcher threads are started per image load.
        RequestQueue queue = VolleySingleton.getInstance(mContext.get()).getRequestQueue();
        queue.add(request);
    }

}
