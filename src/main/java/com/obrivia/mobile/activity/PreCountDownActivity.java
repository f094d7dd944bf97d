/*
 * Drives a countdown-widget editor: the user picks a size, a text color, a preset or cropped-photo
 * background, a name, a description and a target date, and the matching preview layout updates
 * live. The fields big_small, TextColor, Rl_bg and BgType are shared state; UpdateLocalStyle
 * repaints the visible preview from them, and SaveSet writes them to SpUtil under keys tied to the
 * chosen size. A photo background takes a gallery pick (request 111), then a UCrop crop (request
 * 222) sized by kuang, before onActivityResult applies it. Nothing is saved until the date picker
 * has set chooseDateS.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.obrivia.mobile.timepicker.CustomDatePicker;
import com.obrivia.mobile.timepicker.DateFormatUtils;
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

public class PreCountDownActivity extends BaseActivity {


    /**
     * Three preview layouts, one per widget size; only the one matching big_small is visible at a
     * time.
     */
    private RoundRelativeLayout rl_style1;
    private RoundRelativeLayout rl_style2;
    private RoundRelativeLayout rl_style3;

    private RadioGroup rg_size;
    /**
     * Selected widget size, 1 small, 2 center, 3 big; it picks both the preview layout and the
     * storage key suffix in SaveSet.
     */
    private int big_small = 1;
    private RecyclerView recycler_view_textcolor;
    /**
     * Hex text color without a leading '#'; every use prefixes "#" or "#AD" before parsing.
     */
    private String TextColor = "FFFFFF";
    /**
     * Full color string including '#', parsed as is; it is set to "" once a photo background is
     * applied, which stops UpdateLocalStyle from painting over the bitmap.
     */
    private String Rl_bg = "#ED7470";
    /**
     * Drawable ids saved as the widget background, the left one for sizes 1 and 3 and the center
     * one for size 2.
     */
    private int Rl_bg_int_left = R.drawable.rl_bg3;
    private int Rl_bg_int_center = R.drawable.widget_bg3;

    private RecyclerView recycler_view_bg;
    /**
     * 0 until a choice is made, 1 after a preset background, 2 after a cropped photo; SaveSet
     * stores bg_path only for 2.
     */
    private int BgType = 0;
    private int bgDrawable = R.drawable.rl_bg1;

    private TextView tv_juli_1;
    private TextView tv_name_1;
    private TextView tv_day1;
    private TextView tv_date1;

    private TextView tv_juli_2;
    private TextView tv_name_2;
    private TextView tv_date_2;
    private TextView tv_day2;
    private TextView tv_downdate_2;

    private TextView tv_juli_3;
    private TextView tv_name_3;
    private TextView tv_date_3;
    private TextView tv_day3;
    private TextView tv_downdate_3;

    private TextView tv_des_2;
    private TextView tv_des_3;

    /**
     * Background choices shown by textbgAdapter; index 0 is a photo tile with an empty color
     * string that starts the image picker.
     */
    private List<TextColorBean> bgColorList = new ArrayList<>();
    private List<TextColorBean> textColorList = new ArrayList<>();
    private TextcolorAdapter textcolorAdapter;
    private TextbgAdapter textbgAdapter;
    private Button btn_sub;
    private EditText et_name;
    private EditText et_des;

    /**
     * Default name and description; if the edit fields are never touched these defaults are what
     * SaveSet stores.
     */
    private String name = "恋爱纪念日";
    private String des = "世界上最幸福的女孩";
    /**
     * File path of the cropped background image, used only when BgType is 2.
     */
    private String bg_path = "";
    /**
     * Last formatted date; it is shown in tv_choosedate and handed to the picker so it reopens on
     * that date.
     */
    private String date = "";


    private CustomDatePicker mDatePicker;
    private TextView tv_choosedate;

    /**
     * Bounds passed to CustomDatePicker: from the moment loadData runs to ten years later.
     */
    private long beginTimestamp;
    private long endTimestamp;
    /**
     * Stays empty until the picker callback fires, so the submit button refuses to save before a
     * date is chosen.
     */
    private String chooseDateS = "";

    /**
     * Read from the intent extras in loadData and only stored here.
     */
    private List<AssemblyStyleBean.RecordsBean> recordsList;
    private AssemblyStyleBean.RecordsBean recordsBean;

    /**
     * Width of the crop aspect ratio kuang:1, so size 2 crops 2:1 and sizes 1 and 3 crop 1:1.
     */
    private int kuang = 1;

    @Override
    protected void initUI() {
        // All three preview layouts get the same 25dp corner radius.
        rl_style1 = findViewById(R.id.rl_style1);
        rl_style2 = findViewById(R.id.rl_style2);
        rl_style3 = findViewById(R.id.rl_style3);
        rl_style1.setRectRadius(DisplayUtil.dp2px(this, 25));
        rl_style2.setRectRadius(DisplayUtil.dp2px(this, 25));
        rl_style3.setRectRadius(DisplayUtil.dp2px(this, 25));
        rg_size = findViewById(R.id.rg_size);
        recycler_view_textcolor = findViewById(R.id.recycler_view_textcolor);
        recycler_view_bg = findViewById(R.id.recycler_view_bg);

        tv_juli_1 = findViewById(R.id.tv_juli_1);
        tv_name_1 = findViewById(R.id.tv_name_1);
        tv_day1 = findViewById(R.id.tv_day1);
        tv_date1 = findViewById(R.id.tv_date1);

        tv_juli_2 = findViewById(R.id.tv_juli_2);
        tv_name_2 = findViewById(R.id.tv_name_2);
        tv_date_2 = findViewById(R.id.tv_date_2);
        tv_des_2 = findViewById(R.id.tv_des_2);
        tv_day2 = findViewById(R.id.tv_day2);
        tv_downdate_2 = findViewById(R.id.tv_downdate_2);

        tv_juli_3 = findViewById(R.id.tv_juli_3);
        tv_name_3 = findViewById(R.id.tv_name_3);
        tv_date_3 = findViewById(R.id.tv_date_3);
        tv_day3 = findViewById(R.id.tv_day3);
        tv_downdate_3 = findViewById(R.id.tv_downdate_3);
        tv_des_3 = findViewById(R.id.tv_des_3);
        btn_sub = findViewById(R.id.btn_sub);
        et_name = findViewById(R.id.et_name);
        et_des = findViewById(R.id.et_des);
        tv_choosedate = findViewById(R.id.tv_choosedate);
        // Paints the preview from the field defaults: size 1 layout, the default background color
        // and white text.
        UpdateLocalStyle();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_pre_count_down;
    }

    private Uri mDestination;

    @Override
    protected void loadData() {
        // One timestamped PNG path is fixed per activity instance, so repeated crops in the same
        // session overwrite the same cache file.
        mDestination = Uri.fromFile(new File(getExternalCacheDir(), "/clipped_img_" + System.currentTimeMillis() + ".png"));
        beginTimestamp = System.currentTimeMillis();
        // The picker reaches ten years past today.
        endTimestamp = beginTimestamp + 10L * 365 * 24 * 60 * 60 * 1000;
        // The label starts at today's date, but chooseDateS stays empty, so the user still has to
        // confirm a date in the picker.
        date = DateFormatUtils.long2Str(beginTimestamp, false);
        tv_choosedate.setText(date);
        initDatePicker();
        tv_choosedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDatePicker.show(date);
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Reads the whole field rather than the callback's charSequence and trims it, so
                // surrounding spaces are never shown or saved.
                name = et_name.getText().toString().trim();
                // The name goes to all three previews so switching size keeps it in step.
                tv_name_1.setText(name);
                tv_name_2.setText(name);
                tv_name_3.setText(name);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_des.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                des = et_des.getText().toString().trim();
                // The description only goes to layouts 2 and 3, since layout 1 has no description
                // view.
                tv_des_2.setText(des);
                tv_des_3.setText(des);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chooseDateS.equals("")) {
                    ToastUtil.show("请选择时间");
                    return;
                }
                // The first apply of the day under the key "toast_countdown_first" goes through
                // CommonHttp.UseZujianAd; later applies save at once.
                if (DateUtils.isTodayFirst("toast_countdown_first")) {
                    CommonHttp.UseZujianAd(PreCountDownActivity.this, new CommonHttp.OnCommonHttpListener() {
                        @Override
                        public void isSure() {
                            // Records the time under the same key before saving; the NoVip branch
                            // saves nothing.
                            SpUtil.getInstance().setStringValue("toast_countdown_first", "" + System.currentTimeMillis());
                            SaveSet();
                        }

                        @Override
                        public void NoVip() {

                        }
                    });


                } else {
                    SaveSet();
                }


            }
        });
        recordsList = (List<AssemblyStyleBean.RecordsBean>) getIntent().getSerializableExtra("recordsList");
        recordsBean = (AssemblyStyleBean.RecordsBean) getIntent().getSerializableExtra("recordsBean");
        textColorList = TextColorUtil.getTextColorList();

        bgColorList.clear();
        // Photo tile placed ahead of the preset backgrounds; its empty color string is what the
        // click handler tests for.
        bgColorList.add(new TextColorBean(R.drawable.rl_bg_photo, "", 0, 0));
        bgColorList.addAll(TextColorUtil.getTextBgList());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view_textcolor.setLayoutManager(linearLayoutManager);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view_bg.setLayoutManager(linearLayoutManager2);
        textcolorAdapter = new TextcolorAdapter(this, textColorList, new TextcolorAdapter.OnItemClick() {
            @Override
            public void OnClick(TextColorBean bean) {
                TextColor = bean.getTextcolor_color();
                UpdateLocalStyle();
            }
        });
        recycler_view_textcolor.setAdapter(textcolorAdapter);
        textbgAdapter = new TextbgAdapter(this, bgColorList, new TextbgAdapter.OnItemClick() {
            @Override
            public void OnClick(TextColorBean bean) {
                // An empty color marks the photo tile; with storage permission the gallery opens,
                // otherwise only a permission request is made and the user has to tap again.
                if (bean.getTextcolor_color().equals("")) {
                    if (!checkSDCardReadWritePermission(PreCountDownActivity.this)) {
                        requestSDCardReadWritePermission(PreCountDownActivity.this);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 111);
                    }
                } else {
                    // Choosing a preset overrides any earlier photo: BgType returns to 1 and Rl_bg
                    // becomes non-empty again, so UpdateLocalStyle repaints the color.
                    BgType = 1;
                    Rl_bg = bean.getTextcolor_color();
                    Rl_bg_int_left = bean.getLeft_widget_bg();
                    Rl_bg_int_center = bean.getCenter_widget_bg();
                    UpdateLocalStyle();
                }

            }
        });
        recycler_view_bg.setAdapter(textbgAdapter);

        // Size and crop width change together; small and big share kuang 1, center uses kuang 2.
        rg_size.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
                        kuang = 1;
                        UpdateLocalStyle();
                        break;
                }
            }
        });
    }

    /**
     * Writes the current choices into one of three key sets picked by big_small, for example size
     * 2 writes widget_countdown_textcolor_2 and the other _2 keys. For a photo background the path
     * is stored and the int background key is set to 0; otherwise the drawable id is stored. If
     * BgType is still 0, the default rl_bg3 or widget_bg3 id is saved.
     */
    private void SaveSet() {
        if (big_small == 1) {
            SpUtil.getInstance().setStringValue("widget_countdown_textcolor_1", TextColor);
            SpUtil.getInstance().setStringValue("widget_countdown_1_name", name);
            SpUtil.getInstance().setStringValue("widget_countdown_1_des", des);
            SpUtil.getInstance().setStringValue("widget_countdown_1_date", chooseDateS);
            if (BgType == 2) {
                SpUtil.getInstance().setStringValue("widget_countdown_bg_1_bitmap", bg_path);
                SpUtil.getInstance().setIntValue("widget_countdown_bg_1", 0);
            } else {
                SpUtil.getInstance().setIntValue("widget_countdown_bg_1", Rl_bg_int_left);
            }
        } else if (big_small == 2) {
            SpUtil.getInstance().setStringValue("widget_countdown_textcolor_2", TextColor);
            SpUtil.getInstance().setStringValue("widget_countdown_2_name", name);
            SpUtil.getInstance().setStringValue("widget_countdown_2_des", des);
            SpUtil.getInstance().setStringValue("widget_countdown_2_date", chooseDateS);
            if (BgType == 2) {
                SpUtil.getInstance().setStringValue("widget_countdown_bg_2_bitmap", bg_path);
                SpUtil.getInstance().setIntValue("widget_countdown_bg_2", 0);
            } else {
                SpUtil.getInstance().setIntValue("widget_countdown_bg_2", Rl_bg_int_center);
            }
        } else if (big_small == 3) {
            SpUtil.getInstance().setStringValue("widget_countdown_textcolor_3", TextColor);
            SpUtil.getInstance().setStringValue("widget_countdown_3_name", name);
            SpUtil.getInstance().setStringValue("widget_countdown_3_des", des);
            SpUtil.getInstance().setStringValue("widget_countdown_3_date", chooseDateS);
            if (BgType == 2) {
                SpUtil.getInstance().setStringValue("widget_countdown_bg_3_bitmap", bg_path);
                SpUtil.getInstance().setIntValue("widget_countdown_bg_3", 0);
            } else {
                SpUtil.getInstance().setIntValue("widget_countdown_bg_3", Rl_bg_int_left);
            }
        }
        ToastUtil.show("应用成功");
        YouMengUtil.SendDataCollection(PreCountDownActivity.this, "CountdownApply_Click");
        // The help screen opens only while is_daojishi_first reads 0, and the flag is then set to
        // 1, so it opens once.
        if (SpUtil.getInstance().getIntValue("is_daojishi_first") == 0) {
            startActivity(new Intent(PreCountDownActivity.this, HelpActivity.class));
            SpUtil.getInstance().setIntValue("is_daojishi_first", 1);
        }
        // The activity closes after saving whether or not the help screen was started.
        finish();
    }

    /**
     * Repaints only the layout matching big_small and hides the other two. Background and text
     * color are applied only when their strings are non-empty, which leaves a photo background in
     * place because Rl_bg is "" after a crop.
     */
    private void UpdateLocalStyle() {
        if (big_small == 1) {
            rl_style1.setVisibility(View.VISIBLE);
            rl_style2.setVisibility(View.GONE);
            rl_style3.setVisibility(View.GONE);
            if (!Rl_bg.equals("")) {
                // Each call tints the GradientDrawable loaded from bg_pre_countdown with Rl_bg
                // before setting it as the layout background.
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_pre_countdown);
                drawable.setColor(Color.parseColor(Rl_bg));
                rl_style1.setBackground(drawable);
            }

            if (!TextColor.equals("")) {
                tv_date1.setTextColor(Color.parseColor("#" + TextColor));
                tv_juli_1.setTextColor(Color.parseColor("#" + TextColor));
                tv_name_1.setTextColor(Color.parseColor("#" + TextColor));
                tv_day1.setTextColor(Color.parseColor("#" + TextColor));
            }
        } else if (big_small == 2) {
            rl_style1.setVisibility(View.GONE);
            rl_style2.setVisibility(View.VISIBLE);
            rl_style3.setVisibility(View.GONE);
            if (!Rl_bg.equals("")) {
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_pre_countdown);
                drawable.setColor(Color.parseColor(Rl_bg));
                rl_style2.setBackground(drawable);
            }
            if (!TextColor.equals("")) {
                // An "AD" alpha byte placed before the RGB gives the date and description lines a
                // partly transparent shade, for example "FFFFFF" becomes "#ADFFFFFF".
                tv_date_2.setTextColor(Color.parseColor("#AD" + TextColor));
                tv_juli_2.setTextColor(Color.parseColor("#" + TextColor));
                tv_name_2.setTextColor(Color.parseColor("#" + TextColor));
                tv_day2.setTextColor(Color.parseColor("#" + TextColor));
                tv_des_2.setTextColor(Color.parseColor("#AD" + TextColor));
                tv_downdate_2.setTextColor(Color.parseColor("#" + TextColor));
            }
        } else if (big_small == 3) {
            rl_style1.setVisibility(View.GONE);
            rl_style2.setVisibility(View.GONE);
            rl_style3.setVisibility(View.VISIBLE);
            if (!Rl_bg.equals("")) {
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_pre_countdown);
                drawable.setColor(Color.parseColor(Rl_bg));
                rl_style3.setBackground(drawable);
            }
            if (!TextColor.equals("")) {
                tv_date_3.setTextColor(Color.parseColor("#AD" + TextColor));
                tv_juli_3.setTextColor(Color.parseColor("#" + TextColor));
                tv_name_3.setTextColor(Color.parseColor("#" + TextColor));
                tv_day3.setTextColor(Color.parseColor("#" + TextColor));
                tv_des_3.setTextColor(Color.parseColor("#AD" + TextColor));
                tv_downdate_3.setTextColor(Color.parseColor("#" + TextColor));
            }
        }
    }

    /**
     * Returns false only when both storage permissions are denied; one granted permission is
     * enough to return true.
     */
    public boolean checkSDCardReadWritePermission(Activity mActivity) {
        if ((mActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {//没权限
            return false;
        }

        return true;
    }

    public void requestSDCardReadWritePermission(final Activity mActivity) {

        // Asks for both storage permissions with request code 1.
        mActivity.requestPermissions(new String[]{Manifest.permission
                .READ_EXTERNAL_STORAGE, Manifest.permission
                .WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 111 is the gallery pick started from the photo tile; the picked image goes
        // straight on to cropping.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            Uri mSelectImageUri = data.getData();
            if (mSelectImageUri != null) {
                startCropActivity(mSelectImageUri);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PreCountDownActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
                    }
                });

            }

        } else if (requestCode == 222 && resultCode == Activity.RESULT_OK && data != null) {
            // Request 222 is the UCrop result; the cropped file is decoded once per preview layout
            // so all three show it.
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                rl_style1.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(resultUri.getPath())));
                rl_style2.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(resultUri.getPath())));
                rl_style3.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(resultUri.getPath())));
                // These three assignments make SaveSet store the path and keep UpdateLocalStyle
                // from painting a color over the photo.
                BgType = 2;
                bg_path = resultUri.getPath();
                Rl_bg = "";
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies a bitmap path as background the same way the crop result does, and shows a toast
     * when the path is empty.
     */
    private void showImageFromImageClipper(String bitmap, Uri uri) {
        if (!TextUtils.isEmpty(bitmap)) {
            rl_style1.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(bitmap)));
            rl_style2.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(bitmap)));
            rl_style3.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(bitmap)));
            BgType = 2;
            bg_path = bitmap;
            Rl_bg = "";
        } else {
            Toast.makeText(getApplication(), "裁剪失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initDatePicker() {
        // On confirm the chosen date becomes chooseDateS and is turned into a countdown. For
        // example 90061000 ms left gives days 1, hours 25 - 24 = 1, minutes 1501 - 1440 - 60 = 1
        // and seconds 90061 - 86400 - 3600 - 60 = 1.
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                date = DateFormatUtils.long2Str(timestamp, false);
                chooseDateS = date;
                tv_choosedate.setText(date);
                // Milliseconds from now to the chosen date as parsed by DateUtils.getStringToDate.
                long newMills = DateUtils.getStringToDate(date) - System.currentTimeMillis();
                long days = 0;
                long hours = 0;
                long minutes = 0;
                long second = 0;
                // A past or current date leaves every part at zero, so the preview shows 0 days
                // instead of negative values.
                if (newMills > 0) {
                    // The millisecond divisors are int products; the largest, 86400000, still fits
                    // in an int.
                    days = newMills / (1000 * 60 * 60 * 24);
                    hours = newMills / (1000 * 60 * 60) - days * 24;
                    minutes = newMills / (1000 * 60) - days * 24 * 60 - hours * 60;
                    second = newMills / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60;
                }
                // Every preview gets the day count and the hour, minute and second text, so any
                // size shows the same countdown.
                tv_day1.setText(days + "");
                tv_date1.setText(hours + "时" + minutes + "分" + second + "秒");
                tv_date_2.setText(date);
                tv_day2.setText(days + "");
                tv_downdate_2.setText(hours + "时" + minutes + "分" + second + "秒");

                tv_date_3.setText(date);
                tv_day3.setText(days + "");
                tv_downdate_3.setText(hours + "时" + minutes + "分" + second + "秒");
            }

            @Override
            public void onUnlimited() {

            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(false);
        // Hides the picker's no-limit option, so onUnlimited has nothing to handle.
        mDatePicker.setShowNolimit(false);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 不允许滚动动画
        mDatePicker.setCanShowAnim(false);
    }

    /**
     * Crops to kuang:1 with a maximum of 512 by 512, saving PNG at quality 100 to mDestination;
     * the result comes back to onActivityResult as request 222.
     */
    public void startCropActivity(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setHideBottomControls(true);

        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);

        UCrop.of(uri, mDestination)
                .withAspectRatio(kuang, 1)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this, 222);
    }
}
