/*
 * Provides a drawing-board control that hosts a DrawView with a toolbar for undo, redo, clear,
 * save, pen size, pen colour and picking a picture. The constructor inflates the layout and calls
 * onCreate. onCreate waits for the first layout pass to size the canvas and load src, then wires
 * up every button. The host configures the control through string properties, and keys not handled
 * here go to a ThirdControl. Saving writes the canvas as a JPEG to a path built from the "out" and
 * "src" properties, and getProperty("out") reports that path. Canvas and picture sizes are kept in
 * static fields, which every instance shares.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.control.umdraw.ColorPickerDialog;
import com.galnovex.uap.um.control.umdraw.DrawView;
import com.galnovex.uap.um.control.umdraw.PenSizeView;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.ResourceUtil;
import com.galnovex.uap.um.util.XBitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawLayout extends LinearLayout implements View.OnClickListener, UMControl {

    private DrawView drawView;
    private String src;
    private LayoutInflater mLayoutInflater;

    private Activity context;
    private View view;
    /**
     * Receives the lifecycle calls and every property key this class does not handle itself.
     */
    private ThirdControl mControl = new ThirdControl(this);
    /**
     * Path of the latest save attempt. It is null until the first save, and each save resets it to
     * "" before rebuilding it.
     */
    private String save_src;
    /**
     * Set by the "out" property. A value ending in "/" is a folder; any other value is a file
     * path. When empty, savePic fills it with the app's external files folder.
     */
    private String out_src;
    int[] location;

    int tempX, tempY;
    Drawable tempDr;

    public DrawLayout(Context context) {
        super(context);
        // This cast requires an Activity; the picture picker further casts the same object to
        // UMActivity.
        this.context = (Activity) context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout is looked up by name, so it must contain the views initView finds by id; a
        // missing one leaves a null field that fails on first use.
        view = mLayoutInflater.inflate(ResourceUtil.getLayoutId(context, "umdraw_main"), null);
        addView(view);
        // Runs after addView, so the inflated children exist when onCreate looks them up.
        onCreate();
    }

    /**
     * Called from the constructor and again whenever the "src" property changes. Each call
     * registers a new one-shot layout listener and binds the button listeners again.
     */
    protected void onCreate() {

        drawView = (DrawView) view.findViewById(ResourceUtil.getId(context, "myView"));
        requestLayout();
        // The canvas has no size until it is laid out, so sizing and loading src wait for the
        // first global layout.
        drawView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {

                        // Removing the listener first keeps this one-shot; otherwise init would
                        // run again on every layout pass.
                        drawView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // width and height are static, so getBm reads them when scaling a picked
                        // picture, and a later instance overwrites them.
                        width = drawView.getWidth();
                        height = drawView.getHeight();

                        drawView.width = width;
                        drawView.height = height;

                        // src is still null here if no "src" property was set before the first
                        // layout.
                        drawView.init(width, height, src);
                    }
                });
        initView();
    }

    private int specWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width offered by the parent, used below to size the toolbar buttons.
        specWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The buttons are assigned in initView during construction, so they exist before the first
        // measure. Each gets a height of one sixth of the width; for example, 720 px gives 120 px.
        setLayoutParams(btn_clear);
        setLayoutParams(btn_penColor);
        setLayoutParams(btn_pen);
        setLayoutParams(btn_save);
        setLayoutParams(btn_redo);
        setLayoutParams(btn_undo);
    }

    private void initView() {

        // Drawable ids are looked up by file name and paired below as normal and pressed states of
        // each button's selector.
        int back_normal = BitmapUtil.getImageResourceIDByImageFileName(context, "back_normal");
        int back_pressed = BitmapUtil.getImageResourceIDByImageFileName(context, "back_pressed");
        int color_normal = BitmapUtil.getImageResourceIDByImageFileName(context, "color_normal");
        int color_pressed = BitmapUtil.getImageResourceIDByImageFileName(context, "color_pressed");
        int eraser_normal = BitmapUtil.getImageResourceIDByImageFileName(context, "eraser_normal");
        int eraser_pressed = BitmapUtil.getImageResourceIDByImageFileName(context, "eraser_pressed");
        int fresh_normal = BitmapUtil.getImageResourceIDByImageFileName(context, "fresh_normal");
        int fresh_pressed = BitmapUtil.getImageResourceIDByImageFileName(context, "fresh_pressed");
        int line_normal = BitmapUtil.getImageResourceIDByImageFileName(context, "line_normal");
        int line_pressed = BitmapUtil.getImageResourceIDByImageFileName(context, "line_pressed");
        int save_normal = BitmapUtil.getImageResourceIDByImageFileName(context, "save_normal");
        int save_pressed = BitmapUtil.getImageResourceIDByImageFileName(context, "save_pressed");

        btn_open = (Button) view.findViewById(ResourceUtil.getId(context, "openPic"));

        btn_undo = (ImageView) view.findViewById(ResourceUtil.getId(context, "undo"));
        btn_undo.setBackgroundDrawable(BitmapUtil.createSelector(context, back_normal, back_pressed, -1));

        btn_redo = (ImageView) view.findViewById(ResourceUtil.getId(context, "redo"));
        btn_redo.setBackgroundDrawable(BitmapUtil.createSelector(context, fresh_normal, fresh_pressed, -1));

        btn_save = (ImageView) view.findViewById(ResourceUtil.getId(context, "savePic"));
        btn_save.setBackgroundDrawable(BitmapUtil.createSelector(context, save_normal, save_pressed, -1));

        btn_pen = (ImageView) view.findViewById(ResourceUtil.getId(context, "pen"));
        btn_pen.setBackgroundDrawable(BitmapUtil.createSelector(context, line_normal, line_pressed, -1));

        btn_penColor = (ImageView) view.findViewById(ResourceUtil.getId(context, "penColor"));
        btn_penColor.setBackgroundDrawable(BitmapUtil.createSelector(context, color_normal, color_pressed, -1));

        btn_clear = (ImageView) view.findViewById(ResourceUtil.getId(context, "clear"));
        btn_clear.setBackgroundDrawable(BitmapUtil.createSelector(context, eraser_normal, eraser_pressed, -1));

        //选择照片
        btn_open.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens any app that can return an openable image. The result comes back through
                // UMActivity's listener rather than this view.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                UMActivity umAct = (UMActivity) context;
                umAct.startActivityForResult(intent, 10);
                umAct.setOnUMActivityResultListener(new OnUMActivityResultListener() {
                    @Override
                    public void onUMActivityResult(UMActivity activity, int requestCode, int resultCode,
                                                   Intent data) {
                        // Only the request code used above is handled.
                        if (requestCode != 10) {
                            return;
                        }
                        // 0 is Activity.RESULT_CANCELED, so a cancelled pick leaves the canvas
                        // unchanged.
                        if (resultCode == 0) {
                            return;
                        } else if (data == null) {
                            return;
                        }
                        Uri uri = data.getData();
                        if (uri == null) {
                            return;
                        }

                        // Decoding the file is handed to a background task.
                        getBm(uri);
                    }
                });
            }
        });

        //撤销操作
        btn_undo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawView.undo();
            }
        });

        //前进操作
        btn_redo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawView.redo();
            }
        });

        //保存图片
        btn_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                savePic();
            }
        });

        btn_pen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pen button only toggles the size panel; the slider below changes the size.
                checkVisitable();
            }
        });

        //清空涂鸦
        btn_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawView.clear();
            }
        });

        //选择画笔颜色
        btn_penColor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openColorPickDialog();
            }
        });

        ll_penSize = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "ll_pen"));
        penSizeView = (PenSizeView) view.findViewById(ResourceUtil.getId(context, "penSizeIv"));
        penSizeSb = (SeekBar) view.findViewById(ResourceUtil.getId(context, "penSizeSb"));

        // Progress is passed unchanged as the pen size. setProgress runs before the listener is
        // attached, so the starting value of 10 is not sent to the canvas until the user moves the
        // slider.
        penSizeSb.setMax(80);
        penSizeSb.setProgress(10);
        penSizeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the preview and the canvas together so they show the same size.
                penSizeView.setPaintSize(progress);
                drawView.setSize(progress);
            }
        });


    }

    /**
     * Casts to ImageView, so only image buttons may be passed. The existing params object is
     * changed in place.
     */
    private void setLayoutParams(View view) {
        view.getLayoutParams().height = specWidth / 6;
        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
    }

    private void checkVisitable() {

        if (ll_penSize.getVisibility() == View.GONE) {
            // Raises the panel above its siblings so it draws over the canvas when shown.
            ll_penSize.bringToFront();
            ll_penSize.setVisibility(View.VISIBLE);
        } else {
            ll_penSize.setVisibility(View.GONE);
        }
    }

    private void openColorPickDialog() {
        // The dialog always opens with blue preselected, whatever colour the pen currently has.
        new ColorPickerDialog(context, new ColorPickerDialog.OnColorChangedListener() {

            @Override
            public void colorChanged(int color) {
                // Like the slider, this keeps the preview and the canvas in the same colour.
                penSizeView.setPaintColor(color);
                drawView.setColor(color);
            }
        }, Color.BLUE).show();
    }

    private void savePic() {
        boolean isSuccess = savePic(drawView.getBitmap(), 800);
        if (isSuccess) {
            // Shows one toast on success and another on failure.
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "保存失敗", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the target path, creates its folders, and writes the bitmap. Returns false for a null
     * bitmap or an IOException, otherwise true.
     */
    private boolean savePic(Bitmap mBitmap, int quality) {
        save_src = "";
        String fileName = "";
        // The file name is the last segment of src, so "a/b/pic.png" gives "pic.png"; src without
        // a slash is used whole, and no src gives no name.
        if (src != null && src.contains("/")) {
            String[] arr = src.split("/");
            fileName = arr[arr.length - 1].toString();
        } else if (src != null) {
            fileName = src;
        }

        if (TextUtils.isEmpty(out_src))
            out_src = context.getExternalFilesDir(null).toString() + "/";
        // An out_src ending with "/" is a folder and gets the src file name; otherwise it names the
        // file itself.
        if (out_src.endsWith("/"))
            save_src = out_src.trim() + fileName;
        else
            save_src = out_src.trim();

        // Relative paths are resolved against internal storage. For example, out "draw/" with src
        // "a/pic.png" becomes "<filesDir>/draw/pic.png".
        if (!save_src.startsWith("/")) {
            String sdCard = context.getFilesDir().getAbsolutePath();
            if (!sdCard.endsWith("/"))
                sdCard += "/";
            save_src = sdCard + save_src;
        }

        File file = new File(save_src);
        // Missing parent folders are created before the stream opens.
        file.getParentFile().mkdirs();

        if (mBitmap == null)
            return false;

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The file is always JPEG at compression quality 50, whatever extension the name
            // carries.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The bitmap passed in is recycled on every path past the null check, so the caller
            // must not use it afterwards.
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
        return true;
    }

    /**
     * Resolves the picked URI to a file path through the MediaStore DATA column on a worker
     * thread. It decodes the file, scales it to the canvas size, and hands the result to the
     * canvas on the main thread.
     */
    private void getBm(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {

                String[] proj = {MediaStore.Images.Media.DATA};
                // managedQuery ties the cursor's lifecycle to the activity, so it is not closed
                // here.
                Cursor cursor = context.managedQuery(uri, proj, null, null, null);
                // A picked URI without a row, a file path column or a path is ignored.
                if (cursor == null)
                    return null;
                int input_column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (input_column_index < 0 || !cursor.moveToFirst())
                    return null;
                String pick_path2 = cursor.getString(input_column_index);
                if (pick_path2 == null)
                    return null;

                File file2 = new File(pick_path2);
                Bitmap bitmap = null;
                // If the path points to no file, null is returned and the canvas keeps its
                // content.
                if (file2.exists()) {
                    Bitmap bm = BitmapUtil.loadFileImage(pick_path2, context);
                    // Scales to the canvas width and height recorded at the first layout.
                    Bitmap bitmap2 = XBitmapUtil.zoomBitmap(bm, width, height);
                    // Records the scaled picture's size in the shared static fields.
                    ScreenHeight = bitmap2.getHeight();
                    ScreenWidth = bitmap2.getWidth();
                    bitmap = bitmap2;
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // onPostExecute runs on the main thread, so the view can be touched here.
                    drawView.setBitmap(bitmap);
                }
            }
        }.execute();

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

    }

    /**
     * Needs two presses within 2000 ms. The first press sets isExit and schedules a message that
     * clears it; a second press before then shows the home screen and ends the process.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(context, "再按一次退出", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
            System.exit(0);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    boolean isExit = false;

    @Override
    public void setEvent(String id, OnEventListener onEvent) {

    }

    /**
     * These static fields are shared by every DrawLayout and written by onCreate's layout listener
     * and by getBm.
     */
    public static int ScreenHeight;
    public static int ScreenWidth;
    public static int width;
    public static int height;
    public static int layoutwidth;
    public static int layoutheight;

    //>>>撤销/前进/保存/画笔宽度/画笔颜色 ----> 图片
    ImageView btn_undo, btn_redo, btn_save, btn_pen, btn_penColor;
    //>>>清除 图片
    ImageView btn_clear;
    Button btn_open;
    LinearLayout ll_penSize;
    PenSizeView penSizeView;
    SeekBar penSizeSb;

    /**
     * "paint-color" is matched case-sensitively and parsed by Color.parseColor, for example
     * "#FF0000"; an unparsable value throws IllegalArgumentException. The other keys ignore case,
     * and anything unmatched goes to mControl.
     */
    @Override
    public void setProperty(String key, String value) {
        if (key.equals("paint-color")) {
            int color = Color.parseColor(value);
            drawView.setColor(color);
            penSizeView.setPaintColor(color);
            return;
        } else if (key.equalsIgnoreCase("out")) {
            out_src = value;
            return;
        } else if (key.equalsIgnoreCase("width")) {
            // Sets the width on the inflated child, not on this layout.
            view.getLayoutParams().width = UMAttributeHelper.getSize(value);
            return;
        } else if (key.equalsIgnoreCase("src")) {
            src = value;
            // Once drawView is set, a new src re-runs onCreate, which loads the picture at the
            // next layout.
            if (drawView != null)
                onCreate();
            return;
        }
        mControl.setProperty(key, value);
    }

    @Override
    public String getProperty(String key) {
        // Unlike setProperty, "out" is matched case-sensitively here and returns the last save
        // path rather than the configured target.
        if (key.equals("out")) {
            return save_src;
        } else {
            return mControl.getProperty(key);
        }
    }

    @Override
    public void init() {
        // Lifecycle calls are forwarded to mControl unchanged.
        mControl.init();
    }

    @Override
    public void setup() {
        mControl.setup();
    }

    @Override
    public void setProperty(UMAttributeSet attrs) {
        if (attrs.containsKey("height")) {

        }
        // The whole attribute set, height included, is passed on to mControl.
        mControl.setProperty(attrs);
    }

    @Override
    public String getAllProperty() {
        return null;
    }

}
