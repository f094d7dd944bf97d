/*
 * Lets the user preview a clock widget in three sizes, pick its text color and background (a
 * preset or a cropped gallery photo), and save that choice to preferences for the widget. The
 * fields big_small, TextColor, Rl_bg and BgType hold the current choice; each picker callback
 * updates them and calls UpdateLocalStyle to redraw the preview. A gallery pick goes out with
 * request code 111, its result goes to the uCrop library with code 222, and the cropped file path
 * becomes the background. The submit button calls SaveSet, which writes preference keys suffixed
 * by the size number and closes the screen.
 */
package com.obrivia.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.adapter.TextbgAdapter;
import com.obrivia.mobile.adapter.TextcolorAdapter;
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.bean.TextColorBean;
import com.obrivia.mobile.bean.TextColorUtil;
import com.obrivia.mobile.util.CommonHttp;
import com.obrivia.mobile.util.DateUtils;
import com.obrivia.mobile.util.DisplayUtil;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.util.ToastUtil;
import com.obrivia.mobile.util.YouMengUtil;
import com.obrivia.mobile.view.RoundRelativeLayout;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*时钟预览界面*/
public class PreClockActivity extends BaseActivity {

    /**
     * The three preview layouts, one per size; UpdateLocalStyle shows exactly one of them and
     * hides the other two.
     */
    private RoundRelativeLayout rl_style1, rl_style2, rl_style3;

    /**
     * Selected size: 1 small, 2 center, 3 big. It picks the visible preview and the suffix of the
     * keys SaveSet writes, for example widget_clock_textcolor_2 for center.
     */
    private int big_small = 1;
    /**
     * Six hex digits without a leading '#'; UpdateLocalStyle prefixes "#" or "#99", so "FFFFFF"
     * becomes "#FFFFFF" and "#99FFFFFF".
     */
    private String TextColor = "FFFFFF";
    /**
     * Parsed as is by Color.parseColor, so it keeps its '#'. It is set to "" once a cropped photo
     * is chosen, which makes UpdateLocalStyle leave the photo background in place.
     */
    private String Rl_bg = "#000000";

    /**
     * Drawable resource ids saved as the widget background: the center id for size 2, the left id
     * for sizes 1 and 3.
     */
    private int Rl_bg_int_center = R.drawable.widget_bg23;
    private int Rl_bg_int_left = R.drawable.rl_bg23;
    /**
     * Background source: 0 initial defaults, 1 preset chosen from the list, 2 cropped photo.
     * SaveSet stores the photo path only when it is 2; otherwise it stores a drawable id.
     */
    private int BgType = 0;

    private int bgDrawable = R.drawable.rl_bg1;
    private RadioGroup rg_size;
    private RecyclerView recycler_view_textcolor;
    private RecyclerView recycler_view_bg;
    private List<TextColorBean> bgColorList = new ArrayList<>();
    private List<TextColorBean> textColorList = new ArrayList<>();
    private TextcolorAdapter textcolorAdapter;
    private TextbgAdapter textbgAdapter;
    private TextView tv_hour1;
    private TextView tv_min1;
    private TextView tv_week1;
    private TextView tv_date1;
    private TextView tv_hour2;
    private TextView tv_week2;
    private TextView tv_date2;
    private TextView tv_hour3;
    private TextView tv_min3;
    private TextView tv_week3;
    private TextView tv_date3;
    private Button btn_sub;
    /**
     * File path of the latest cropped photo, written to the *_bitmap key when BgType is 2.
     */
    private String bg_path = "";
    /**
     * Width part of the crop aspect ratio kuang:1, so the center size crops 2:1 and the other
     * sizes crop square.
     */
    private int kuang = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_clock;
    }

    @Override
    protected void initUI() {
        rl_style1 = findViewById(R.id.rl_style1);
        rl_style2 = findViewById(R.id.rl_style2);
        rl_style3 = findViewById(R.id.rl_style3);
        // Rounds the corners of all three previews to 25dp.
        rl_style1.setRectRadius(DisplayUtil.dp2px(this, 25));
        rl_style2.setRectRadius(DisplayUtil.dp2px(this, 25));
        rl_style3.setRectRadius(DisplayUtil.dp2px(this, 25));
        rg_size = findViewById(R.id.rg_size);
        recycler_view_textcolor = findViewById(R.id.recycler_view_textcolor);
        recycler_view_bg = findViewById(R.id.recycler_view_bg);

        tv_hour1 = findViewById(R.id.tv_hour1);
        tv_min1 = findViewById(R.id.tv_min1);
        tv_week1 = findViewById(R.id.tv_week1);
        tv_date1 = findViewById(R.id.tv_date1);
        tv_hour2 = findViewById(R.id.tv_hour2);
        tv_week2 = findViewById(R.id.tv_week2);
        tv_date2 = findViewById(R.id.tv_date2);
        tv_hour3 = findViewById(R.id.tv_hour3);
        tv_min3 = findViewById(R.id.tv_min3);
        tv_week3 = findViewById(R.id.tv_week3);
        tv_date3 = findViewById(R.id.tv_date3);
        btn_sub = findViewById(R.id.btn_sub);

        // Draws the default preview: small size, black background, white text.
        UpdateLocalStyle();
    }

    @Override
    protected void loadData() {
        // One crop destination is made per screen load, named with the current time, so repeated
        // crops in the same session overwrite the same file.
        mDestination = Uri.fromFile(new File(getExternalCacheDir(), "/clipped_img_" + System.currentTimeMillis() + ".png"));
        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first save of the day, the save waits for CommonHttp.UseZujianAd to
                // confirm. Only then is the timestamp stored and SaveSet run; later saves that day
                // skip this step.
                if (DateUtils.isTodayFirst("toast_date_first")) {
                    CommonHttp.UseZujianAd(PreClockActivity.this, new CommonHttp.OnCommonHttpListener() {
                        @Override
                        public void isSure() {
                            SpUtil.getInstance().setStringValue("toast_date_first", System.currentTimeMillis() + "");
                            SaveSet();
                        }

                        // Nothing is saved on this path and the screen stays open.
                        @Override
                        public void NoVip() {

                        }
                    });
                } else {
                    SaveSet();
                }
            }
        });

        // Unchecked casts of serializable extras; they throw ClassCastException if the caller
        // passes other types.
        recordsList = (List<AssemblyStyleBean.RecordsBean>) getIntent().getSerializableExtra("recordsList");
        recordsBean = (AssemblyStyleBean.RecordsBean) getIntent().getSerializableExtra("recordsBean");
        textColorList = TextColorUtil.getTextColorList();
        bgColorList.clear();
        // Position 0 is the photo entry, marked by its empty color string; the preset backgrounds
        // follow it.
        bgColorList.add(new TextColorBean(R.drawable.rl_bg_photo, "", 0, 0));
        bgColorList.addAll(TextColorUtil.getTextBgList());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view_textcolor.setLayoutManager(manager);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view_bg.setLayoutManager(manager1);
        textcolorAdapter = new TextcolorAdapter(PreClockActivity.this, textColorList, new TextcolorAdapter.OnItemClick() {
            @Override
            public void OnClick(TextColorBean bean) {
                // Only the text color changes; the size and background stay as they were.
                TextColor = bean.getTextcolor_color();
                UpdateLocalStyle();
            }
        });
        recycler_view_textcolor.setAdapter(textcolorAdapter);

        textbgAdapter = new TextbgAdapter(PreClockActivity.this, bgColorList, new TextbgAdapter.OnItemClick() {
            @Override
            public void OnClick(TextColorBean bean) {
                // An empty color marks the "pick from gallery" entry
                if (bean.getTextcolor_color().equals("")) {
                    // Without storage permission this tap only asks for it and does not open the
                    // gallery.
                    if (!checkSDCardReadWritePermission(PreClockActivity.this)) {
                        requestSDCardReadWritePermission(PreClockActivity.this);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 111);
                    }
                } else {
                    // Choosing a preset replaces any earlier photo choice, because BgType 1 makes
                    // SaveSet store the drawable id instead of bg_path.
                    BgType = 1;
                    Rl_bg = bean.getTextcolor_color();
                    Rl_bg_int_center = bean.getCenter_widget_bg();
                    Rl_bg_int_left = bean.getLeft_widget_bg();
                    UpdateLocalStyle();
                }
            }
        });
        recycler_view_bg.setAdapter(textbgAdapter);

        rg_size.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Small and center also set kuang (1 and 2) for the next crop; big resets it to 1.
                // UpdateLocalStyle does not read kuang, so the order of these steps does not
                // change the preview.
                switch (checkedId) {
                    case R.id.rb_small:
                        big_small = 1;
                        kuang = 1;
                        UpdateLocalStyle();
                        break;
                    case R.id.rb_center:
                        big_small = 2;
                        kuang = 2;
                        UpdateLocalStyle();
                        break;
                    case R.id.rb_big:
                        big_small = 3;
                        UpdateLocalStyle();
                        kuang = 1;
                        break;
                }
            }
        });

    }

    private List<AssemblyStyleBean.RecordsBean> recordsList;
    private AssemblyStyleBean.RecordsBean recordsBean;

    /**
     * Writes only the keys for the current size, so each size keeps its own saved style. A photo
     * background also stores 0 as the drawable id, which tells a photo apart from a preset.
     */
    private void SaveSet() {
        if (big_small == 1) {
            SpUtil.getInstance().setStringValue("widget_clock_textcolor_1", TextColor);
            if (BgType == 2) {
                SpUtil.getInstance().setStringValue("widget_clock_bg_1_bitmap", bg_path);
                SpUtil.getInstance().setIntValue("widget_clock_bg_1", 0);
            } else {
                // Sizes 1 and 3 both use the left-style drawable; only size 2 uses the center one.
                SpUtil.getInstance().setIntValue("widget_clock_bg_1", Rl_bg_int_left);
            }
        } else if (big_small == 2) {
            SpUtil.getInstance().setStringValue("widget_clock_textcolor_2", TextColor);
            if (BgType == 2) {
                SpUtil.getInstance().setStringValue("widget_clock_bg_2_bitmap", bg_path);
                SpUtil.getInstance().setIntValue("widget_clock_bg_2", 0);
            } else {
                SpUtil.getInstance().setIntValue("widget_clock_bg_2", Rl_bg_int_center);
            }
        } else if (big_small == 3) {
            SpUtil.getInstance().setStringValue("widget_clock_textcolor_3", TextColor);
            if (BgType == 2) {
                SpUtil.getInstance().setStringValue("widget_clock_bg_3_bitmap", bg_path);
                SpUtil.getInstance().setIntValue("widget_clock_bg_3", 0);
            } else {
                SpUtil.getInstance().setIntValue("widget_clock_bg_3", Rl_bg_int_left);
            }
        }
        ToastUtil.show("应用成功");
        YouMengUtil.SendDataCollection(this, "ClockApply_Click");
        // The help screen opens once, on the first save ever; the flag then stays 1.
        if (SpUtil.getInstance().getIntValue("is_shizhong_first") == 0) {
            startActivity(new Intent(this, HelpActivity.class));
            SpUtil.getInstance().setIntValue("is_shizhong_first", 1);
        }
        // Closes the preview after every save.
        finish();
    }

    //更新预览界面的样子
    private void UpdateLocalStyle() {
        // Redraws only the preview of the current size. Sizes 1 and 3 color four labels, while
        // size 2 has no minute label and colors three.
        if (big_small == 1) {
            rl_style1.setVisibility(View.VISIBLE);
            rl_style2.setVisibility(View.GONE);
            rl_style3.setVisibility(View.GONE);
            // Skipped after a photo pick, since Rl_bg is then "", so the bitmap background is
            // kept.
            if (!Rl_bg.equals("")) {
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_pre_clock);
                drawable.setColor(Color.parseColor(Rl_bg));
                rl_style1.setBackground(drawable);
            }
            if (!TextColor.equals("")) {
                // Alpha 0x99 makes the hour and minute digits about 60% opaque; week and date use
                // full opacity.
                tv_hour1.setTextColor(Color.parseColor("#99" + TextColor));
                tv_min1.setTextColor(Color.parseColor("#99" + TextColor));
                tv_week1.setTextColor(Color.parseColor("#" + TextColor));
                tv_date1.setTextColor(Color.parseColor("#" + TextColor));
            }

        } else if (big_small == 2) {
            rl_style1.setVisibility(View.GONE);
            rl_style2.setVisibility(View.VISIBLE);
            rl_style3.setVisibility(View.GONE);
            if (!Rl_bg.equals("")) {
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_pre_clock);
                drawable.setColor(Color.parseColor(Rl_bg));
                rl_style2.setBackground(drawable);
            }
            if (!TextColor.equals("")) {
                tv_hour2.setTextColor(Color.parseColor("#99" + TextColor));
                tv_week2.setTextColor(Color.parseColor("#" + TextColor));
                tv_date2.setTextColor(Color.parseColor("#" + TextColor));
            }
        } else if (big_small == 3) {
            rl_style1.setVisibility(View.GONE);
            rl_style2.setVisibility(View.GONE);
            rl_style3.setVisibility(View.VISIBLE);
            if (!Rl_bg.equals("")) {
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_pre_clock);
                drawable.setColor(Color.parseColor(Rl_bg));
                rl_style3.setBackground(drawable);
            }
            if (!TextColor.equals("")) {
                tv_hour3.setTextColor(Color.parseColor("#99" + TextColor));
                tv_min3.setTextColor(Color.parseColor("#99" + TextColor));
                tv_week3.setTextColor(Color.parseColor("#" + TextColor));
                tv_date3.setTextColor(Color.parseColor("#" + TextColor));
            }
        }
    }

    public boolean checkSDCardReadWritePermission(Activity activity) {
        boolean isReadPermission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;//读取权限
        boolean isWritePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;//写权限
        // Returns true if either read or write permission is granted, not only when both are.
        return isReadPermission || isWritePermission;
    }

    //申请读写权限
    public void requestSDCardReadWritePermission(Activity activity) {
        // Asks for both storage permissions together with request code 1.
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private Uri mDestination;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 111 is the gallery pick from the background list; code 222 below is the uCrop
        // result.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            //getData（）：返回选中图片的uri
            Uri uri = data.getData();
            if (uri != null) {
                //裁剪图片
                startCropActivity(uri);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PreClockActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (requestCode == 222 && resultCode == Activity.RESULT_OK && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                // The cropped file is decoded once per preview, so all three show the photo and
                // switching size keeps it visible.
                rl_style1.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(resultUri.getPath())));
                rl_style2.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(resultUri.getPath())));
                rl_style3.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(resultUri.getPath())));
                BgType = 2;
                bg_path = resultUri.getPath();
                // Clearing Rl_bg keeps later UpdateLocalStyle calls from painting a color over the
                // photo.
                Rl_bg = "";
            }
        }
        // Called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showImageFromImageClipper(String bitmapPath, Uri imageUri) {
        // Does the same as the crop branch of onActivityResult but takes a path directly; an empty
        // path shows a failure toast and leaves the state unchanged.
        if (!TextUtils.isEmpty(bitmapPath)) {
            rl_style1.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(bitmapPath)));
            rl_style2.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(bitmapPath)));
            rl_style3.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(bitmapPath)));
            BgType = 2;
            bg_path = bitmapPath;
            Rl_bg = "";
        } else {
            Toast.makeText(getApplication(), "裁剪失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void startCropActivity(@NonNull Uri uri) {

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));//设置标题栏颜色
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));//设置状态栏颜色
        options.setHideBottomControls(true);//隐藏下边控制栏
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);// 设置最终保存图片格式
        options.setCompressionQuality(100);//设置压缩质量
        // Crops to kuang:1, capped at 512 by 512 pixels, and saves it as PNG at quality 100 into
        // mDestination; the result comes back to onActivityResult with code 222.
        UCrop.of(uri, mDestination)
                .withAspectRatio(kuang, 1)
                .withMaxResultSize(512, 512)//设置图片出来图片像素大小
                .withOptions(options)
                .start(this, 222);


    }
}
