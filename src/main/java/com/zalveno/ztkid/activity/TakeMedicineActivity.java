/*
 * Collects one to five medicine entries plus optional photos into a form and submits them in one
 * request built from ids read at startup. A count spinner decides which rows are shown, validated
 * and sent. Per-row spinners store the chosen timing and method text in fields, and the send
 * button turns that text into numeric codes before starting UpHead. UpHead uploads the paths in
 * Bimp.drr first, waits on a latch for the upload callback, then posts one map per row through
 * Apn, and every row shares the same attachment list. Camera files from photo() and results from
 * PhotoListActivity come back through onActivityResult after EasyPermissions checks, and
 * GridAdapter decodes new paths on a worker thread into Bimp.bmp. The static Bimp lists and
 * counters are shared state, reset after a successful submit and in onDestroy.
 */
package com.zalveno.ztkid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.DateTimePickDialogUtil;
import com.zalveno.ztkid.bean.QiNiuReturnManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.request.TakeMedicineRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.ImageUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.view.ParentGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Handles the send button in onClick, because initActivity registers this activity as the button's
 * listener and matches presses by view id. Also receives permission outcomes through
 * onPermissionsGranted and onPermissionsDenied, which EasyPermissions.onRequestPermissionsResult
 * calls back on this object.
 */
public class TakeMedicineActivity extends CommonActivity implements EasyPermissions.PermissionCallbacks {

    private Spinner edMedicineClass;
    private ArrayAdapter<String> edMedicineClassAdapter;
    /**
     * Choices for how many medicine rows the form holds. The selected string itself, not its
     * position, is stored in edMedicineClassType and compared with "2" to "5" in onClick and
     * UpHead, so renaming these labels means changing every one of those comparisons.
     */
    private static final String[] medicineCountOptions = {
            "1", "2", "3", "4", "5"
    };
    /**
     * Currently selected row count as text, written only by SpinnerSelectedListener. Any value
     * other than "2" to "5", including "1", means only row one is read, validated and sent.
     */
    private String edMedicineClassType;
    private int edMedicineClassType_no;

    /**
     * Containers for rows two to five. Row one has no container here and is always read and
     * submitted whatever count is chosen.
     */
    private RelativeLayout twoRL;
    private RelativeLayout threeRL;
    private RelativeLayout fourRL;
    private RelativeLayout fiveRL;

    /**
     * Timing choices for row one. Only the fourth entry, "其他", reveals the clock-time field.
     * onClick maps the first three entries to codes 1 to 3, and anything that matches none of them
     * gets code 4.
     */
    private static final String[] nOne = {
            "饭前", "饭中", "饭后", "其他"
    };
    /**
     * Starts at the third timing entry with its code 3, the same pair onClick would compute for
     * that entry. These values hold until SpinnerSelectedListenerOne1 assigns the selected text.
     */
    private String edMedicineTimeTypeOne = "饭后";
    private int edMedicineTimeType_noOne = 3;
    private Spinner edMedicineTimeOne;
    private ArrayAdapter<String> edMedicineTimeAdapterOne;
    /**
     * Method choices for row one. onClick sends "口服" as code 1 and every other entry as code 2.
     */
    private static final String[] jOne = {
            "口服", "局部用药"
    };
    /**
     * Text of the selected method entry, written by SpinnerSelectedListenerOne2 and compared in
     * onClick. Unlike the timing text, it has no initial value.
     */
    private String edMedicineTypeTypeOne;
    private int edMedicineTypeType_noOne;
    private Spinner edMedicineTypeOne;
    private ArrayAdapter<String> edMedicineTypeAdapterOne;
    /**
     * Trimmed snapshots of row one's text fields, taken in onClick and read by UpHead on its
     * worker thread. onClick fills them before calling execute, so the task sees the values as
     * they were when the button was pressed.
     */
    private String drugNameOne;
    private String drugaMountOne;
    private String drugtimeDetailOne;
    private String drugContentOne;
    private String drugReasonOne;
    private EditText edMedicineNameOne, edMedicineDoseOne, edMedicineReasonOne, edMedicineContentOne;
    /**
     * Clock-time field and its container. The container is visible only while the timing spinner
     * shows "其他", and a click on the field opens the date-time picker.
     */
    private EditText edClockTimeOne;
    private RelativeLayout rlClockTimeOne;

    /**
     * Rows two to five repeat row one's option arrays, defaults, snapshot fields and widgets under
     * their own names. A change to one row's options or code mapping has to be repeated in the
     * others and in their listener classes.
     */
    private static final String[] nTwo = {
            "饭前", "饭中", "饭后", "其他"
    };
    private String edMedicineTimeTypeTwo = "饭后";
    private int edMedicineTimeType_noTwo = 3;
    private Spinner edMedicineTimeTwo;
    private ArrayAdapter<String> edMedicineTimeAdapterTwo;
    private static final String[] jTwo = {
            "口服", "局部用药"
    };
    private String edMedicineTypeTypeTwo;
    private int edMedicineTypeType_noTwo;
    private Spinner edMedicineTypeTwo;
    private ArrayAdapter<String> edMedicineTypeAdapterTwo;
    private String drugNameTwo;
    private String drugaMountTwo;
    private String drugtimeDetailTwo;
    private String drugContentTwo;
    private String drugReasonTwo;
    private EditText edMedicineNameTwo, edMedicineDoseTwo, edMedicineReasonTwo, edMedicineContentTwo;
    private EditText edClockTimeTwo;
    private RelativeLayout rlClockTimeTwo;

    private static final String[] nThree = {
            "饭前", "饭中", "饭后", "其他"
    };
    private String edMedicineTimeTypeThree = "饭后";
    private int edMedicineTimeType_noThree = 3;
    private Spinner edMedicineTimeThree;
    private ArrayAdapter<String> edMedicineTimeAdapterThree;
    private static final String[] jThree = {
            "口服", "局部用药"
    };
    private String edMedicineTypeTypeThree;
    private int edMedicineTypeType_noThree;
    private Spinner edMedicineTypeThree;
    private ArrayAdapter<String> edMedicineTypeAdapterThree;
    private String drugNameThree;
    private String drugaMountThree;
    private String drugtimeDetailThree;
    private String drugContentThree;
    private String drugReasonThree;
    private EditText edMedicineNameThree, edMedicineDoseThree, edMedicineReasonThree, edMedicineContentThree;
    private EditText edClockTimeThree;
    private RelativeLayout rlClockTimeThree;

    private static final String[] nFour = {
            "饭前", "饭中", "饭后", "其他"
    };
    private String edMedicineTimeTypeFour = "饭后";
    private int edMedicineTimeType_noFour = 3;
    private Spinner edMedicineTimeFour;
    private ArrayAdapter<String> edMedicineTimeAdapterFour;
    private static final String[] jFour = {
            "口服", "局部用药"
    };
    private String edMedicineTypeTypeFour;
    private int edMedicineTypeType_noFour;
    private Spinner edMedicineTypeFour;
    private ArrayAdapter<String> edMedicineTypeAdapterFour;
    private String drugNameFour;
    private String drugaMountFour;
    private String drugtimeDetailFour;
    private String drugContentFour;
    private String drugReasonFour;
    private EditText edMedicineNameFour, edMedicineDoseFour, edMedicineReasonFour, edMedicineContentFour;
    private EditText edClockTimeFour;
    private RelativeLayout rlClockTimeFour;

    private static final String[] nFive = {
            "饭前", "饭中", "饭后", "其他"
    };
    private String edMedicineTimeTypeFive = "饭后";
    private int edMedicineTimeType_noFive = 3;
    private Spinner edMedicineTimeFive;
    private ArrayAdapter<String> edMedicineTimeAdapterFive;
    private static final String[] jFive = {
            "口服", "局部用药"
    };
    private String edMedicineTypeTypeFive;
    private int edMedicineTypeType_noFive;
    private Spinner edMedicineTypeFive;
    private ArrayAdapter<String> edMedicineTypeAdapterFive;
    private String drugNameFive;
    private String drugaMountFive;
    private String drugtimeDetailFive;
    private String drugContentFive;
    private String drugReasonFive;
    private EditText edMedicineNameFive, edMedicineDoseFive, edMedicineReasonFive, edMedicineContentFive;
    private EditText edClockTimeFive;
    private RelativeLayout rlClockTimeFive;

    /**
     * Keyboard service fetched in initActivity. hideKeyboard uses it before the photo popup opens.
     */
    private InputMethodManager manager;
    /**
     * Time the screen opened, formatted as yyyy-MM-dd HH:mm in initData. It seeds every date-time
     * picker, and with ":00" appended it prefills a row's clock field when "其他" is chosen.
     */
    private String initDateTime = "";

    /**
     * Identity values loaded once in initData and passed to TakeMedicineRequest. isGraduation also
     * decides whether the send button is visible.
     */
    private String userid;
    private String kidid;
    private String module;
    private String schoolid;
    private String mobileSerialNum;
    private String isGraduation;
    private String graduationTime;

    /**
     * Request parameters taken from DataRequestManager when the screen opens and sent unchanged
     * with each submission, so timeSpan keeps the value it had at that moment.
     */
    private String appType;
    private String appKey;
    private String timeSpan;
    /**
     * Image and its bytes, filled by the requestCode 0 and REQUEST_CAMERA branches of
     * onActivityResult.
     */
    private Bitmap myBitmap;
    private byte[] mContent;
    private ImageButton iv_back;
    private ImageButton imageButton;
    /**
     * Photo grid whose cells come from GridAdapter: one cell per entry of Bimp.bmp plus a trailing
     * add cell.
     */
    private ParentGridView noScrollgridview;
    /**
     * Created once in Init and then reused. onResume and onPostExecute call update on it, so Init
     * has to run first, which initActivity guarantees from onCreate.
     */
    private GridAdapter adapter;
    private static final String TAG = "TakeMedicineActivity";
    /**
     * Dialog shown in onPreExecute and dismissed in onPostExecute, covering the whole submission.
     */
    private ProgressDialog progressDialog;
    /**
     * Send button. Its clicks reach onClick through the R.id.send_medecine case.
     */
    private Button soucang_btn;

    /**
     * Restores path before the layout is built, so a photo taken before the activity was recreated
     * can still be found in the TAKE_PICTURE branch. initData has to run before initActivity,
     * because initActivity reads isGraduation and its listeners use initDateTime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path", "");
        }
        // SOFT_INPUT_ADJUST_RESIZE makes the window shrink above the keyboard instead of letting
        // the keyboard cover the lower rows and the photo grid.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_take_medicine);
        initData();
        initActivity();
    }

    /**
     * Saves the camera target path that photo sets just before launching the camera. Without it a
     * recreated activity would start with path "", and the TAKE_PICTURE branch would then list and
     * decode an empty path.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    /**
     * Loads the identity values, request parameters, module name and opening time, then gives
     * Bimp.editList a fresh list. Every id key is a constant with tag appended, so different tag
     * values read separate stored sets.
     */
    @Override
    public void initData() {
        super.initData();

        // value_tag is passed as the second argument when reading tag. tag is appended to each key
        // below; for example, tag 2 reads VAULE_FAMILYID + 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);

        int tag = sp.readInt(Constants.VAULE_KID, value_tag);

        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");

        // The serial number key has no tag appended, so every tag value shares the same serial.
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        isGraduation = sp.readString(Constants.VAULE_ISGRADUATION + tag, "");

        graduationTime = sp.readString(Constants.VAULE_GRADUATIONTIME + tag, "");

        // A new DataRequestManager supplies appType, appKey and timeSpan. They are read once here
        // and are not refreshed for later submissions from the same screen.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();

        // Module name from the launching intent, passed to uploadFiles. getStringExtra returns
        // null if the intent carries no such extra.
        module = getIntent().getStringExtra("module");

        // The format has minute precision. The ":00" appended in the timing listeners supplies the
        // seconds, giving the pattern yyyy-MM-dd HH:mm:ss in the clock field.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        initDateTime = formatter.format(curDate);

        // Replaces the shared Bimp.editList with thirty empty strings each time the screen opens.
        // A successful submit and onDestroy clear it again.
        Bimp.editList = addData();
    }

    /**
     * Returns a new list of thirty empty strings. Adding at index i while the list size is i
     * appends, so the loop never shifts elements.
     */
    public List<String> addData() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            list.add(i, "");
        }
        return list;
    }

    /**
     * Wires the title bar, the count spinner, the send button, five sets of row widgets and the
     * photo grid. Each row gets its own adapters and listener objects, so a selection in one row
     * only writes that row's fields.
     */
    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleRightBar(getResources().getString(R.string.home_MedicationReminder));
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageButton = (ImageButton) findViewById(R.id.title_bar_right);
        // The right title button opens GetMedicineActivity and leaves this form open, unlike a
        // successful submit, which finishes the form first.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GetMedicineActivity.class);
                startActivity(intent);
            }
        });

        // The listener on the count spinner shows rows two to n. The chosen string also decides
        // which rows onClick validates and which rows UpHead sends.
        edMedicineClass = (Spinner) findViewById(R.id.ed_medicine_class);
        edMedicineClassAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, medicineCountOptions);
        edMedicineClassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineClass.setAdapter(edMedicineClassAdapter);
        edMedicineClass.setOnItemSelectedListener(new SpinnerSelectedListener());
        edMedicineClass.setVisibility(View.VISIBLE);

        soucang_btn = (Button) findViewById(R.id.send_medecine);
        soucang_btn.setOnClickListener(this);

        // Anything other than the exact string "0", an empty value included, hides the button.
        // INVISIBLE keeps the button's space in the layout.
        if (!"0".equals(isGraduation)) {
            soucang_btn.setVisibility(View.INVISIBLE);
        }

        // Row containers toggled by SpinnerSelectedListener. Their child widgets are looked up
        // below whether or not the container is visible.
        twoRL = (RelativeLayout) findViewById(R.id.rl_medicine_two);
        threeRL = (RelativeLayout) findViewById(R.id.rl_medicine_three);
        fourRL = (RelativeLayout) findViewById(R.id.rl_medicine_four);
        fiveRL = (RelativeLayout) findViewById(R.id.rl_medicine_five);

        edMedicineNameOne = (EditText) findViewById(R.id.ed_medicine_name_one);
        edMedicineDoseOne = (EditText) findViewById(R.id.ed_medicine_dose_one);
        edClockTimeOne = (EditText) findViewById(R.id.ed_medicine_time_clock_one);
        rlClockTimeOne = (RelativeLayout) findViewById(R.id.rl_medicine_time_clock_one);

        // Row one timing spinner. Its listener stores the chosen text and shows or hides the clock
        // field.
        edMedicineTimeOne = (Spinner) findViewById(R.id.ed_medicine_time_one);
        edMedicineTimeAdapterOne = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nOne);
        edMedicineTimeAdapterOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTimeOne.setAdapter(edMedicineTimeAdapterOne);
        edMedicineTimeOne.setOnItemSelectedListener(new SpinnerSelectedListenerOne1());
        edMedicineTimeOne.setVisibility(View.VISIBLE);

        // Row one method spinner. Its listener only stores the chosen text, which onClick later
        // converts to a code.
        edMedicineTypeOne = (Spinner) findViewById(R.id.ed_medicine_type_one);
        edMedicineTypeAdapterOne = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, jOne);
        edMedicineTypeAdapterOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTypeOne.setAdapter(edMedicineTypeAdapterOne);
        edMedicineTypeOne.setOnItemSelectedListener(new SpinnerSelectedListenerOne2());
        edMedicineTypeOne.setVisibility(View.VISIBLE);

        edMedicineReasonOne = (EditText) findViewById(R.id.ed_medicine_reason_one);
        edMedicineContentOne = (EditText) findViewById(R.id.ed_medicine_content_one);

        // Each click builds a new picker and passes it the field to fill. The picker is seeded
        // with initDateTime, the time the screen opened, not with the field's current text.
        edClockTimeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(TakeMedicineActivity.this, initDateTime);
                dateTimePicKDialog.dateTimePicKDialog(edClockTimeOne);
            }
        });

        // Rows two to five are wired exactly like row one. Each row has its own listener classes,
        // so a selection lands only in that row's fields.
        edMedicineNameTwo = (EditText) findViewById(R.id.ed_medicine_name_two);
        edMedicineDoseTwo = (EditText) findViewById(R.id.ed_medicine_dose_two);
        edClockTimeTwo = (EditText) findViewById(R.id.ed_medicine_time_clock_two);
        rlClockTimeTwo = (RelativeLayout) findViewById(R.id.rl_medicine_time_clock_two);

        edMedicineTimeTwo = (Spinner) findViewById(R.id.ed_medicine_time_two);
        edMedicineTimeAdapterTwo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nTwo);
        edMedicineTimeAdapterTwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTimeTwo.setAdapter(edMedicineTimeAdapterTwo);
        edMedicineTimeTwo.setOnItemSelectedListener(new SpinnerSelectedListenerTwo1());
        edMedicineTimeTwo.setVisibility(View.VISIBLE);

        edMedicineTypeTwo = (Spinner) findViewById(R.id.ed_medicine_type_two);
        edMedicineTypeAdapterTwo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, jTwo);
        edMedicineTypeAdapterTwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTypeTwo.setAdapter(edMedicineTypeAdapterTwo);
        edMedicineTypeTwo.setOnItemSelectedListener(new SpinnerSelectedListenerTwo2());
        edMedicineTypeTwo.setVisibility(View.VISIBLE);

        edMedicineReasonTwo = (EditText) findViewById(R.id.ed_medicine_reason_two);
        edMedicineContentTwo = (EditText) findViewById(R.id.ed_medicine_content_two);

        edClockTimeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(TakeMedicineActivity.this, initDateTime);
                dateTimePicKDialog.dateTimePicKDialog(edClockTimeTwo);
            }
        });

        edMedicineNameThree = (EditText) findViewById(R.id.ed_medicine_name_three);
        edMedicineDoseThree = (EditText) findViewById(R.id.ed_medicine_dose_three);
        edClockTimeThree = (EditText) findViewById(R.id.ed_medicine_time_clock_three);
        rlClockTimeThree = (RelativeLayout) findViewById(R.id.rl_medicine_time_clock_three);

        edMedicineTimeThree = (Spinner) findViewById(R.id.ed_medicine_time_three);
        edMedicineTimeAdapterThree = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nThree);
        edMedicineTimeAdapterThree.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTimeThree.setAdapter(edMedicineTimeAdapterThree);
        edMedicineTimeThree.setOnItemSelectedListener(new SpinnerSelectedListenerThree1());
        edMedicineTimeThree.setVisibility(View.VISIBLE);

        edMedicineTypeThree = (Spinner) findViewById(R.id.ed_medicine_type_three);
        edMedicineTypeAdapterThree = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, jThree);
        edMedicineTypeAdapterThree.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTypeThree.setAdapter(edMedicineTypeAdapterThree);
        edMedicineTypeThree.setOnItemSelectedListener(new SpinnerSelectedListenerThree2());
        edMedicineTypeThree.setVisibility(View.VISIBLE);

        edMedicineReasonThree = (EditText) findViewById(R.id.ed_medicine_reason_three);
        edMedicineContentThree = (EditText) findViewById(R.id.ed_medicine_content_three);

        edClockTimeThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(TakeMedicineActivity.this, initDateTime);
                dateTimePicKDialog.dateTimePicKDialog(edClockTimeThree);
            }
        });

        edMedicineNameFour = (EditText) findViewById(R.id.ed_medicine_name_four);
        edMedicineDoseFour = (EditText) findViewById(R.id.ed_medicine_dose_four);
        edClockTimeFour = (EditText) findViewById(R.id.ed_medicine_time_clock_four);
        rlClockTimeFour = (RelativeLayout) findViewById(R.id.rl_medicine_time_clock_four);

        edMedicineTimeFour = (Spinner) findViewById(R.id.ed_medicine_time_four);
        edMedicineTimeAdapterFour = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nFour);
        edMedicineTimeAdapterFour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTimeFour.setAdapter(edMedicineTimeAdapterFour);
        edMedicineTimeFour.setOnItemSelectedListener(new SpinnerSelectedListenerFour1());
        edMedicineTimeFour.setVisibility(View.VISIBLE);

        edMedicineTypeFour = (Spinner) findViewById(R.id.ed_medicine_type_four);
        edMedicineTypeAdapterFour = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, jFour);
        edMedicineTypeAdapterFour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTypeFour.setAdapter(edMedicineTypeAdapterFour);
        edMedicineTypeFour.setOnItemSelectedListener(new SpinnerSelectedListenerFour2());
        edMedicineTypeFour.setVisibility(View.VISIBLE);

        edMedicineReasonFour = (EditText) findViewById(R.id.ed_medicine_reason_four);
        edMedicineContentFour = (EditText) findViewById(R.id.ed_medicine_content_four);

        edClockTimeFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(TakeMedicineActivity.this, initDateTime);
                dateTimePicKDialog.dateTimePicKDialog(edClockTimeFour);
            }
        });

        edMedicineNameFive = (EditText) findViewById(R.id.ed_medicine_name_five);
        edMedicineDoseFive = (EditText) findViewById(R.id.ed_medicine_dose_five);
        edClockTimeFive = (EditText) findViewById(R.id.ed_medicine_time_clock_five);
        rlClockTimeFive = (RelativeLayout) findViewById(R.id.rl_medicine_time_clock_five);

        edMedicineTimeFive = (Spinner) findViewById(R.id.ed_medicine_time_five);
        edMedicineTimeAdapterFive = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nFive);
        edMedicineTimeAdapterFive.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTimeFive.setAdapter(edMedicineTimeAdapterFive);
        edMedicineTimeFive.setOnItemSelectedListener(new SpinnerSelectedListenerFive1());
        edMedicineTimeFive.setVisibility(View.VISIBLE);

        edMedicineTypeFive = (Spinner) findViewById(R.id.ed_medicine_type_five);
        edMedicineTypeAdapterFive = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, jFive);
        edMedicineTypeAdapterFive.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edMedicineTypeFive.setAdapter(edMedicineTypeAdapterFive);
        edMedicineTypeFive.setOnItemSelectedListener(new SpinnerSelectedListenerFive2());
        edMedicineTypeFive.setVisibility(View.VISIBLE);

        edMedicineReasonFive = (EditText) findViewById(R.id.ed_medicine_reason_five);
        edMedicineContentFive = (EditText) findViewById(R.id.ed_medicine_content_five);

        edClockTimeFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(TakeMedicineActivity.this, initDateTime);
                dateTimePicKDialog.dateTimePicKDialog(edClockTimeFive);
            }
        });

        // Fetched after the views exist. hideKeyboard depends on this being set before the grid
        // can be tapped.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Init attaches the adapter and starts the first decode of any paths already in Bimp.drr.
        noScrollgridview = (ParentGridView) findViewById(R.id.noScrollgridview);
        Init();
    }

    /**
     * Reads and checks row one, then rows two to n for the selected count, and starts UpHead only
     * if every check passes. A failed check shows a tip, and its break leaves the switch, so
     * nothing is sent. Rows beyond the selected count are neither read nor checked, even if they
     * hold text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_medecine:

                // Row one is always read and checked, whatever count is selected.
                drugNameOne = edMedicineNameOne.getEditableText().toString().trim();
                drugaMountOne = edMedicineDoseOne.getEditableText().toString().trim();
                drugtimeDetailOne = edClockTimeOne.getEditableText().toString().trim();
                drugReasonOne = edMedicineReasonOne.getEditableText().toString().trim();
                drugContentOne = edMedicineContentOne.getEditableText().toString().trim();

                // Name and dose are the only required fields. Reason, content and clock time may
                // be empty and are then sent as empty strings.
                if (drugNameOne.equals("") || drugNameOne.equals(null)) {
                    Tip.tipshort(mContext, "药品一名称不能为空哦");
                    break;
                }

                if (drugaMountOne.equals("") || drugaMountOne.equals(null)) {
                    Tip.tipshort(mContext, "药品一服用剂量不能为空哦");
                    break;
                }


                // Method code: "口服" gives 1, and every other entry gives 2.
                if (edMedicineTypeTypeOne.equals("口服")) {
                    edMedicineTypeType_noOne = 1;
                } else {
                    edMedicineTypeType_noOne = 2;
                }

                // The timing code follows the array order: the first entry gives 1, the second 2,
                // the third 3, and anything else 4. For example, choosing "饭中" sends drugtimecode
                // 2, and choosing "其他" sends 4 together with the clock text.
                if (edMedicineTimeTypeOne.equals("饭前")) {
                    edMedicineTimeType_noOne = 1;
                } else if (edMedicineTimeTypeOne.equals("饭中")) {
                    edMedicineTimeType_noOne = 2;
                } else if (edMedicineTimeTypeOne.equals("饭后")) {
                    edMedicineTimeType_noOne = 3;
                } else {
                    edMedicineTimeType_noOne = 4;
                }

                // Each count branch repeats the checks for rows two up to that count. The branches
                // compare against distinct strings, so for counts 2 to 5 exactly one of them runs,
                // and for "1" none runs.
                if (edMedicineClassType.equals("2")) {
                    drugNameTwo = edMedicineNameTwo.getEditableText().toString().trim();
                    drugaMountTwo = edMedicineDoseTwo.getEditableText().toString().trim();
                    drugtimeDetailTwo = edClockTimeTwo.getEditableText().toString().trim();
                    drugReasonTwo = edMedicineReasonTwo.getEditableText().toString().trim();
                    drugContentTwo = edMedicineContentTwo.getEditableText().toString().trim();

                    if (drugNameTwo.equals("") || drugNameTwo.equals(null)) {
                        Tip.tipshort(mContext, "药品二名称不能为空哦");
                        break;
                    }

                    if (drugaMountTwo.equals("") || drugaMountTwo.equals(null)) {
                        Tip.tipshort(mContext, "药品二服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeTwo.equals("口服")) {
                        edMedicineTypeType_noTwo = 1;
                    } else {
                        edMedicineTypeType_noTwo = 2;
                    }

                    if (edMedicineTimeTypeTwo.equals("饭前")) {
                        edMedicineTimeType_noTwo = 1;
                    } else if (edMedicineTimeTypeTwo.equals("饭中")) {
                        edMedicineTimeType_noTwo = 2;
                    } else if (edMedicineTimeTypeTwo.equals("饭后")) {
                        edMedicineTimeType_noTwo = 3;
                    } else {
                        edMedicineTimeType_noTwo = 4;
                    }
                }

                // Count 3 re-reads row two with the same checks as the count 2 branch, then adds
                // row three. The tip names whichever row fails first.
                if (edMedicineClassType.equals("3")) {

                    drugNameTwo = edMedicineNameTwo.getEditableText().toString().trim();
                    drugaMountTwo = edMedicineDoseTwo.getEditableText().toString().trim();
                    drugtimeDetailTwo = edClockTimeTwo.getEditableText().toString().trim();
                    drugReasonTwo = edMedicineReasonTwo.getEditableText().toString().trim();
                    drugContentTwo = edMedicineContentTwo.getEditableText().toString().trim();

                    if (drugNameTwo.equals("") || drugNameTwo.equals(null)) {
                        Tip.tipshort(mContext, "药品二名称不能为空哦");
                        break;
                    }

                    if (drugaMountTwo.equals("") || drugaMountTwo.equals(null)) {
                        Tip.tipshort(mContext, "药品二服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeTwo.equals("口服")) {
                        edMedicineTypeType_noTwo = 1;
                    } else {
                        edMedicineTypeType_noTwo = 2;
                    }

                    if (edMedicineTimeTypeTwo.equals("饭前")) {
                        edMedicineTimeType_noTwo = 1;
                    } else if (edMedicineTimeTypeTwo.equals("饭中")) {
                        edMedicineTimeType_noTwo = 2;
                    } else if (edMedicineTimeTypeTwo.equals("饭后")) {
                        edMedicineTimeType_noTwo = 3;
                    } else {
                        edMedicineTimeType_noTwo = 4;
                    }

                    drugNameThree = edMedicineNameThree.getEditableText().toString().trim();
                    drugaMountThree = edMedicineDoseThree.getEditableText().toString().trim();
                    drugtimeDetailThree = edClockTimeThree.getEditableText().toString().trim();
                    drugReasonThree = edMedicineReasonThree.getEditableText().toString().trim();
                    drugContentThree = edMedicineContentThree.getEditableText().toString().trim();

                    if (drugNameThree.equals("") || drugNameThree.equals(null)) {
                        Tip.tipshort(mContext, "药品三名称不能为空哦");
                        break;
                    }

                    if (drugaMountThree.equals("") || drugaMountThree.equals(null)) {
                        Tip.tipshort(mContext, "药品三服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeThree.equals("口服")) {
                        edMedicineTypeType_noThree = 1;
                    } else {
                        edMedicineTypeType_noThree = 2;
                    }

                    if (edMedicineTimeTypeThree.equals("饭前")) {
                        edMedicineTimeType_noThree = 1;
                    } else if (edMedicineTimeTypeThree.equals("饭中")) {
                        edMedicineTimeType_noThree = 2;
                    } else if (edMedicineTimeTypeThree.equals("饭后")) {
                        edMedicineTimeType_noThree = 3;
                    } else {
                        edMedicineTimeType_noThree = 4;
                    }
                }

                // Count 4 validates rows two to four in order. If row two fails, the checks stop
                // before rows three and four are read, so their snapshot fields keep older values,
                // which nothing sends.
                if (edMedicineClassType.equals("4")) {

                    drugNameTwo = edMedicineNameTwo.getEditableText().toString().trim();
                    drugaMountTwo = edMedicineDoseTwo.getEditableText().toString().trim();
                    drugtimeDetailTwo = edClockTimeTwo.getEditableText().toString().trim();
                    drugReasonTwo = edMedicineReasonTwo.getEditableText().toString().trim();
                    drugContentTwo = edMedicineContentTwo.getEditableText().toString().trim();

                    if (drugNameTwo.equals("") || drugNameTwo.equals(null)) {
                        Tip.tipshort(mContext, "药品二名称不能为空哦");
                        break;
                    }

                    if (drugaMountTwo.equals("") || drugaMountTwo.equals(null)) {
                        Tip.tipshort(mContext, "药品二服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeTwo.equals("口服")) {
                        edMedicineTypeType_noTwo = 1;
                    } else {
                        edMedicineTypeType_noTwo = 2;
                    }

                    if (edMedicineTimeTypeTwo.equals("饭前")) {
                        edMedicineTimeType_noTwo = 1;
                    } else if (edMedicineTimeTypeTwo.equals("饭中")) {
                        edMedicineTimeType_noTwo = 2;
                    } else if (edMedicineTimeTypeTwo.equals("饭后")) {
                        edMedicineTimeType_noTwo = 3;
                    } else {
                        edMedicineTimeType_noTwo = 4;
                    }

                    drugNameThree = edMedicineNameThree.getEditableText().toString().trim();
                    drugaMountThree = edMedicineDoseThree.getEditableText().toString().trim();
                    drugtimeDetailThree = edClockTimeThree.getEditableText().toString().trim();
                    drugReasonThree = edMedicineReasonThree.getEditableText().toString().trim();
                    drugContentThree = edMedicineContentThree.getEditableText().toString().trim();

                    if (drugNameThree.equals("") || drugNameThree.equals(null)) {
                        Tip.tipshort(mContext, "药品三名称不能为空哦");
                        break;
                    }

                    if (drugaMountThree.equals("") || drugaMountThree.equals(null)) {
                        Tip.tipshort(mContext, "药品三服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeThree.equals("口服")) {
                        edMedicineTypeType_noThree = 1;
                    } else {
                        edMedicineTypeType_noThree = 2;
                    }

                    if (edMedicineTimeTypeThree.equals("饭前")) {
                        edMedicineTimeType_noThree = 1;
                    } else if (edMedicineTimeTypeThree.equals("饭中")) {
                        edMedicineTimeType_noThree = 2;
                    } else if (edMedicineTimeTypeThree.equals("饭后")) {
                        edMedicineTimeType_noThree = 3;
                    } else {
                        edMedicineTimeType_noThree = 4;
                    }

                    drugNameFour = edMedicineNameFour.getEditableText().toString().trim();
                    drugaMountFour = edMedicineDoseFour.getEditableText().toString().trim();
                    drugtimeDetailFour = edClockTimeFour.getEditableText().toString().trim();
                    drugReasonFour = edMedicineReasonFour.getEditableText().toString().trim();
                    drugContentFour = edMedicineContentFour.getEditableText().toString().trim();

                    if (drugNameFour.equals("") || drugNameFour.equals(null)) {
                        Tip.tipshort(mContext, "药品四名称不能为空哦");
                        break;
                    }

                    if (drugaMountFour.equals("") || drugaMountFour.equals(null)) {
                        Tip.tipshort(mContext, "药品四服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeFour.equals("口服")) {
                        edMedicineTypeType_noFour = 1;
                    } else {
                        edMedicineTypeType_noFour = 2;
                    }

                    if (edMedicineTimeTypeFour.equals("饭前")) {
                        edMedicineTimeType_noFour = 1;
                    } else if (edMedicineTimeTypeFour.equals("饭中")) {
                        edMedicineTimeType_noFour = 2;
                    } else if (edMedicineTimeTypeFour.equals("饭后")) {
                        edMedicineTimeType_noFour = 3;
                    } else {
                        edMedicineTimeType_noFour = 4;
                    }
                }

                // Count 5 validates every row from two to five with the same per-row steps as the
                // smaller counts.
                if (edMedicineClassType.equals("5")) {
                    drugNameTwo = edMedicineNameTwo.getEditableText().toString().trim();
                    drugaMountTwo = edMedicineDoseTwo.getEditableText().toString().trim();
                    drugtimeDetailTwo = edClockTimeTwo.getEditableText().toString().trim();
                    drugReasonTwo = edMedicineReasonTwo.getEditableText().toString().trim();
                    drugContentTwo = edMedicineContentTwo.getEditableText().toString().trim();

                    if (drugNameTwo.equals("") || drugNameTwo.equals(null)) {
                        Tip.tipshort(mContext, "药品二名称不能为空哦");
                        break;
                    }

                    if (drugaMountTwo.equals("") || drugaMountTwo.equals(null)) {
                        Tip.tipshort(mContext, "药品二服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeTwo.equals("口服")) {
                        edMedicineTypeType_noTwo = 1;
                    } else {
                        edMedicineTypeType_noTwo = 2;
                    }

                    if (edMedicineTimeTypeTwo.equals("饭前")) {
                        edMedicineTimeType_noTwo = 1;
                    } else if (edMedicineTimeTypeTwo.equals("饭中")) {
                        edMedicineTimeType_noTwo = 2;
                    } else if (edMedicineTimeTypeTwo.equals("饭后")) {
                        edMedicineTimeType_noTwo = 3;
                    } else {
                        edMedicineTimeType_noTwo = 4;
                    }

                    drugNameThree = edMedicineNameThree.getEditableText().toString().trim();
                    drugaMountThree = edMedicineDoseThree.getEditableText().toString().trim();
                    drugtimeDetailThree = edClockTimeThree.getEditableText().toString().trim();
                    drugReasonThree = edMedicineReasonThree.getEditableText().toString().trim();
                    drugContentThree = edMedicineContentThree.getEditableText().toString().trim();

                    if (drugNameThree.equals("") || drugNameThree.equals(null)) {
                        Tip.tipshort(mContext, "药品三名称不能为空哦");
                        break;
                    }

                    if (drugaMountThree.equals("") || drugaMountThree.equals(null)) {
                        Tip.tipshort(mContext, "药品三服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeThree.equals("口服")) {
                        edMedicineTypeType_noThree = 1;
                    } else {
                        edMedicineTypeType_noThree = 2;
                    }

                    if (edMedicineTimeTypeThree.equals("饭前")) {
                        edMedicineTimeType_noThree = 1;
                    } else if (edMedicineTimeTypeThree.equals("饭中")) {
                        edMedicineTimeType_noThree = 2;
                    } else if (edMedicineTimeTypeThree.equals("饭后")) {
                        edMedicineTimeType_noThree = 3;
                    } else {
                        edMedicineTimeType_noThree = 4;
                    }

                    drugNameFour = edMedicineNameFour.getEditableText().toString().trim();
                    drugaMountFour = edMedicineDoseFour.getEditableText().toString().trim();
                    drugtimeDetailFour = edClockTimeFour.getEditableText().toString().trim();
                    drugReasonFour = edMedicineReasonFour.getEditableText().toString().trim();
                    drugContentFour = edMedicineContentFour.getEditableText().toString().trim();

                    if (drugNameFour.equals("") || drugNameFour.equals(null)) {
                        Tip.tipshort(mContext, "药品四名称不能为空哦");
                        break;
                    }

                    if (drugaMountFour.equals("") || drugaMountFour.equals(null)) {
                        Tip.tipshort(mContext, "药品四服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeFour.equals("口服")) {
                        edMedicineTypeType_noFour = 1;
                    } else {
                        edMedicineTypeType_noFour = 2;
                    }

                    if (edMedicineTimeTypeFour.equals("饭前")) {
                        edMedicineTimeType_noFour = 1;
                    } else if (edMedicineTimeTypeFour.equals("饭中")) {
                        edMedicineTimeType_noFour = 2;
                    } else if (edMedicineTimeTypeFour.equals("饭后")) {
                        edMedicineTimeType_noFour = 3;
                    } else {
                        edMedicineTimeType_noFour = 4;
                    }

                    drugNameFive = edMedicineNameFive.getEditableText().toString().trim();
                    drugaMountFive = edMedicineDoseFive.getEditableText().toString().trim();
                    drugtimeDetailFive = edClockTimeFive.getEditableText().toString().trim();
                    drugReasonFive = edMedicineReasonFive.getEditableText().toString().trim();
                    drugContentFive = edMedicineContentFive.getEditableText().toString().trim();

                    if (drugNameFive.equals("") || drugNameFive.equals(null)) {
                        Tip.tipshort(mContext, "药品五名称不能为空哦");
                        break;
                    }


                    if (drugaMountFive.equals("") || drugaMountFive.equals(null)) {
                        Tip.tipshort(mContext, "药品五服用剂量不能为空哦");
                        break;
                    }

                    if (edMedicineTypeTypeFive.equals("口服")) {
                        edMedicineTypeType_noFive = 1;
                    } else {
                        edMedicineTypeType_noFive = 2;
                    }

                    if (edMedicineTimeTypeFive.equals("饭前")) {
                        edMedicineTimeType_noFive = 1;
                    } else if (edMedicineTimeTypeFive.equals("饭中")) {
                        edMedicineTimeType_noFive = 2;
                    } else if (edMedicineTimeTypeFive.equals("饭后")) {
                        edMedicineTimeType_noFive = 3;
                    } else {
                        edMedicineTimeType_noFive = 4;
                    }

                }

                // A new task is created for each press because an AsyncTask instance can execute
                // only once. Starting it here, after every assignment above, means the worker
                // thread sees the completed snapshots and codes.
                new UpHead().execute();

                break;

            default:
                break;
        }

    }

    /**
     * Payload list that each UpHead run rebuilds: it is cleared, then filled with row one followed
     * by rows two to n in order.
     */
    List<Map> drugMaps = new ArrayList<>();
    /**
     * Per-row maps reused across submissions. Each use writes all eight keys again, so none of
     * these keys keeps a value from an earlier submit.
     */
    Map<String, Object> tempOne = new HashMap<>();
    Map<String, Object> tempTwo = new HashMap<>();
    Map<String, Object> tempThree = new HashMap<>();
    Map<String, Object> tempFour = new HashMap<>();
    Map<String, Object> tempFive = new HashMap<>();

    /**
     * Uploads the attached photos, then sends the rows. It returns the raw response text, or null
     * on upload failure or error, and onPostExecute interprets the result.
     */
    class UpHead extends AsyncTask<Void, Void, String> {

        private String result;

        /**
         * Runs on a worker thread and reads only fields that onClick filled before calling
         * execute. If a photo upload was attempted and yielded no entries, it returns before any
         * request is made.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Attachment entries gathered from the upload callback and later shared by every
                // row's data key. The list stays empty when no photos are attached.
                List<Map> maps = new ArrayList<Map>();

                // With no paths in Bimp.drr, the upload and its wait are skipped, and the rows are
                // sent with an empty data list.
                if (Bimp.drr.size() != 0) {

                    // 七牛上传类
                    QiNiuUploadUtil qiNiuUploadUtil = new QiNiuUploadUtil(mContext);

                    // A count of one is enough: the callback counts down exactly once in either
                    // branch, which releases the await below.
                    final CountDownLatch latch = new CountDownLatch(1);

                    // Each returned file becomes a map with sType "1", attachmentID and
                    // attachmentUrl. The callback may run on another thread. The latch makes its
                    // writes to maps visible to this thread once await returns.
                    qiNiuUploadUtil.uploadFiles(Bimp.drr, module, new QiNiuUploadUtil.UpKeysHandler() {

                        @Override
                        public void complete(
                                List<QiNiuReturnManager> qiNiuReturnManagers, Boolean ok) {
                            if (ok) {
                                for (int i = 0; i < qiNiuReturnManagers.size(); i++) {
                                    Map<String, String> temp = new HashMap<String, String>();
                                    temp.put("sType", "1");
                                    temp.put("attachmentID", qiNiuReturnManagers.get(i).getFileId() + "");
                                    temp.put("attachmentUrl", qiNiuReturnManagers.get(i).getFileUrl());
                                    maps.add(temp);
                                }
                                latch.countDown();
                            } else {
                                // On failure the list is emptied. The size check below turns that
                                // into a null result and the failure tip.
                                maps.clear();
                                latch.countDown();
                            }
                        }
                    });

                    try {
                        // Blocks the worker thread until the callback has counted down. If the
                        // thread is interrupted, it carries on with whatever maps holds at that
                        // moment.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // An empty list after an attempted upload stops the submission. For example,
                    // two attached paths with ok false end here, and onPostExecute shows the
                    // failure tip.
                    if (maps.size() == 0) {
                        return null;
                    }
                }

                {
                    // Clearing first keeps a second submission from appending to the rows of the
                    // first. Row one is always added first, so the order is row one, then two,
                    // three and so on up to the selected count.
                    drugMaps.clear();
                    tempOne.put("drugtimecode", edMedicineTimeType_noOne);
                    tempOne.put("drugmethodcode", edMedicineTypeType_noOne);
                    tempOne.put("drugname", drugNameOne);
                    tempOne.put("drugamount", drugaMountOne);
                    tempOne.put("drugreason", drugReasonOne);
                    tempOne.put("drugcontent", drugContentOne);
                    tempOne.put("drugtimedetail", drugtimeDetailOne);
                    // Every row puts the same maps list under data, so each medicine entry carries
                    // all the attachments.
                    tempOne.put("data", maps);
                    drugMaps.add(tempOne);
                }

                // These count branches mirror the ones in onClick. Each adds rows two to n, using
                // the codes and texts computed there.
                if (edMedicineClassType.equals("2")) {
                    tempTwo.put("drugtimecode", edMedicineTimeType_noTwo);
                    tempTwo.put("drugmethodcode", edMedicineTypeType_noTwo);
                    tempTwo.put("drugname", drugNameTwo);
                    tempTwo.put("drugamount", drugaMountTwo);
                    tempTwo.put("drugreason", drugReasonTwo);
                    tempTwo.put("drugcontent", drugContentTwo);
                    tempTwo.put("drugtimedetail", drugtimeDetailTwo);
                    tempTwo.put("data", maps);

                    drugMaps.add(tempTwo);
                }

                // Count 3 sends rows two and three. tempTwo is filled again here, so no separate
                // path is needed for the shared row two.
                if (edMedicineClassType.equals("3")) {
                    tempTwo.put("drugtimecode", edMedicineTimeType_noTwo);
                    tempTwo.put("drugmethodcode", edMedicineTypeType_noTwo);
                    tempTwo.put("drugname", drugNameTwo);
                    tempTwo.put("drugamount", drugaMountTwo);
                    tempTwo.put("drugreason", drugReasonTwo);
                    tempTwo.put("drugcontent", drugContentTwo);
                    tempTwo.put("drugtimedetail", drugtimeDetailTwo);
                    tempTwo.put("data", maps);

                    drugMaps.add(tempTwo);

                    tempThree.put("drugtimecode", edMedicineTimeType_noThree);
                    tempThree.put("drugmethodcode", edMedicineTypeType_noThree);
                    tempThree.put("drugname", drugNameThree);
                    tempThree.put("drugamount", drugaMountThree);
                    tempThree.put("drugreason", drugReasonThree);
                    tempThree.put("drugcontent", drugContentThree);
                    tempThree.put("drugtimedetail", drugtimeDetailThree);
                    tempThree.put("data", maps);

                    drugMaps.add(tempThree);
                }

                // Count 4 sends rows two to four, in the same order the checks ran.
                if (edMedicineClassType.equals("4")) {
                    tempTwo.put("drugtimecode", edMedicineTimeType_noTwo);
                    tempTwo.put("drugmethodcode", edMedicineTypeType_noTwo);
                    tempTwo.put("drugname", drugNameTwo);
                    tempTwo.put("drugamount", drugaMountTwo);
                    tempTwo.put("drugreason", drugReasonTwo);
                    tempTwo.put("drugcontent", drugContentTwo);
                    tempTwo.put("drugtimedetail", drugtimeDetailTwo);
                    tempTwo.put("data", maps);

                    drugMaps.add(tempTwo);

                    tempThree.put("drugtimecode", edMedicineTimeType_noThree);
                    tempThree.put("drugmethodcode", edMedicineTypeType_noThree);
                    tempThree.put("drugname", drugNameThree);
                    tempThree.put("drugamount", drugaMountThree);
                    tempThree.put("drugreason", drugReasonThree);
                    tempThree.put("drugcontent", drugContentThree);
                    tempThree.put("drugtimedetail", drugtimeDetailThree);
                    tempThree.put("data", maps);

                    drugMaps.add(tempThree);

                    tempFour.put("drugtimecode", edMedicineTimeType_noFour);
                    tempFour.put("drugmethodcode", edMedicineTypeType_noFour);
                    tempFour.put("drugname", drugNameFour);
                    tempFour.put("drugamount", drugaMountFour);
                    tempFour.put("drugreason", drugReasonFour);
                    tempFour.put("drugcontent", drugContentFour);
                    tempFour.put("drugtimedetail", drugtimeDetailFour);
                    tempFour.put("data", maps);

                    drugMaps.add(tempFour);

                }

                // Count 5 sends rows two to five, making five entries in drugMaps together with
                // row one.
                if (edMedicineClassType.equals("5")) {
                    tempTwo.put("drugtimecode", edMedicineTimeType_noTwo);
                    tempTwo.put("drugmethodcode", edMedicineTypeType_noTwo);
                    tempTwo.put("drugname", drugNameTwo);
                    tempTwo.put("drugamount", drugaMountTwo);
                    tempTwo.put("drugreason", drugReasonTwo);
                    tempTwo.put("drugcontent", drugContentTwo);
                    tempTwo.put("drugtimedetail", drugtimeDetailTwo);
                    tempTwo.put("data", maps);

                    drugMaps.add(tempTwo);

                    tempThree.put("drugtimecode", edMedicineTimeType_noThree);
                    tempThree.put("drugmethodcode", edMedicineTypeType_noThree);
                    tempThree.put("drugname", drugNameThree);
                    tempThree.put("drugamount", drugaMountThree);
                    tempThree.put("drugreason", drugReasonThree);
                    tempThree.put("drugcontent", drugContentThree);
                    tempThree.put("drugtimedetail", drugtimeDetailThree);
                    tempThree.put("data", maps);

                    drugMaps.add(tempThree);

                    tempFour.put("drugtimecode", edMedicineTimeType_noFour);
                    tempFour.put("drugmethodcode", edMedicineTypeType_noFour);
                    tempFour.put("drugname", drugNameFour);
                    tempFour.put("drugamount", drugaMountFour);
                    tempFour.put("drugreason", drugReasonFour);
                    tempFour.put("drugcontent", drugContentFour);
                    tempFour.put("drugtimedetail", drugtimeDetailFour);
                    tempFour.put("data", maps);

                    drugMaps.add(tempFour);

                    tempFive.put("drugtimecode", edMedicineTimeType_noFive);
                    tempFive.put("drugmethodcode", edMedicineTypeType_noFive);
                    tempFive.put("drugname", drugNameFive);
                    tempFive.put("drugamount", drugaMountFive);
                    tempFive.put("drugreason", drugReasonFive);
                    tempFive.put("drugcontent", drugContentFive);
                    tempFive.put("drugtimedetail", drugtimeDetailFive);
                    tempFive.put("data", maps);

                    drugMaps.add(tempFive);

                }

                // An exception from the request is only logged. result then stays null, and
                // onPostExecute shows the failure tip; any returned string is handed over
                // unchanged.
                try {
                    result = Apn.httpConnection(new TakeMedicineRequest(userid, kidid, appType, schoolid, appKey, timeSpan,
                            drugMaps, mobileSerialNum));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any other exception while building the payload is logged, and the task ends with
                // null.
                e.printStackTrace();

                return null;
            }

            return result;
        }

        /**
         * Runs on the main thread before doInBackground. The dialog cannot be canceled, so it
         * stays over the form until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在提交服药...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Maps the result to a tip: null means failure, the literal "timeout" means a timeout, and
         * anything else is parsed as JSON and judged by Apn.isSuccess.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            if (result == null) {
                Tip.tipshort(mContext, "提交服药失败!");
            } else if (result.equals("timeout")) {
                Tip.tipshort(mContext, "提交服药超时!");
            } else {
                // Exceptions thrown by Apn.isSuccess or by the message lookup below are caught and
                // only logged, so the user gets no tip in those cases.
                Map resultMap = JSONUtils.fromJson(result, Map.class);
                try {
                    if (Apn.isSuccess(resultMap)) {

                        Tip.tipshort(mContext, "提交服药成功");

                        // On success the shared photo state is cleared completely:
                        // FileUtils.deleteDir, the bitmap and path lists, editList, and the index
                        // and max counters. The next form therefore starts with an empty grid.
                        FileUtils.deleteDir();
                        Bimp.bmp.clear();
                        Bimp.drr.clear();
                        Bimp.editList.clear();
                        Bimp.index = 0;
                        Bimp.max = 0;

                        // With Bimp.drr empty and index back at 0, update finds nothing to decode
                        // and only posts a refresh.
                        adapter.update();
                        adapter.notifyDataSetChanged();

                        // The form finishes before the list screen opens, so pressing back in
                        // GetMedicineActivity does not return to this form.
                        finish();

                        Intent intent = new Intent(mContext, GetMedicineActivity.class);
                        startActivity(intent);

                    } else {
                        // When the server refuses, its data field is shown as the message. A
                        // missing data entry throws here and is caught below.
                        Tip.tipshort(mContext, resultMap.get("data")
                                .toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Routes results by request code. Code 0 and REQUEST_CAMERA fill myBitmap and mContent,
     * TAKE_PICTURE lists the camera file in Bimp.drr and shrinks it in place, and the settings
     * code shows a toast. Only the TAKE_PICTURE branch checks resultCode; in the other branches,
     * null data causes an exception that the catch absorbs.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver resolver = mContext.getContentResolver();

        // Reads the picked image's bytes, decodes them, compresses the bitmap and rounds its
        // corners with radius 20. Any failure is ignored without a message.
        if (requestCode == 0) { // gallery图片
            try {
                Uri originalUri = null;
                originalUri = data.getData();
                mContent = ImageUtil.readStream(resolver.openInputStream(Uri
                        .parse(originalUri.toString())));
                myBitmap = ImageUtil.getPicFromBytes(mContent,
                        null);
                myBitmap = ImageUtil.comp(myBitmap);
                myBitmap = ImageUtil.toRoundCorner(myBitmap, 20);

            } catch (Exception e) {
            }
        } else if (requestCode == REQUEST_CAMERA) {
            try {
                super.onActivityResult(requestCode, resultCode, data);
                myBitmap = (Bitmap) data.getExtras().get("data"); // 直接获取缩略图
                // The bytes are taken before toRoundCorner, so mContent holds the full-quality
                // unrounded JPEG while myBitmap holds the rounded copy.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                mContent = baos.toByteArray();
                myBitmap = ImageUtil.toRoundCorner(myBitmap, 20);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == TAKE_PICTURE) {
            // Handles the full-size file the camera wrote at path. The path is listed first, and
            // the file is then rewritten in place at a smaller size.
            super.onActivityResult(requestCode, resultCode, data);

            // At most nine camera paths are kept: when nine are already present, the new file
            // stays on disk but is not listed. A canceled capture lists nothing.
            if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                // The grid does not show the new path here; onResume, which runs after this
                // callback, calls update, and that decodes it.
                Bimp.drr.add(path);

                BitmapFactory.Options op = new BitmapFactory.Options();

                // The first decode fills only op's dimensions and does not allocate pixels.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, op); // 获取尺寸信息

                op.inJustDecodeBounds = false;
                int w = op.outWidth;
                int h = op.outHeight;
                int be = 1;

                // The sample size is the width divided by 1080, truncated, plus one. A width of
                // 3000 gives 2.78, truncated to 2, so be is 3. A width of 2160 also gives 3.
                // Widths up to 1080 keep be at 1. The decoder rounds non-power-of-two sample sizes
                // down, so 3 acts as 2.
                if (w > 1080) {
                    be = (int) (op.outWidth / (float) 1080) + 1;
                }

                if (be <= 0) {
                    be = 1;
                }

                op.inSampleSize = be; // 设置采样率
                // The second decode returns the sampled bitmap that replaces the file's contents
                // below.
                Bitmap pic = BitmapFactory.decodeFile(path, op); // 生成压缩的图片

                FileOutputStream b = null;
                try {
                    // Opening the stream truncates the original file, so the decode above has to
                    // finish first. The compressed image then takes the same path that Bimp.drr
                    // already holds.
                    b = new FileOutputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 把图片保存至本地
                if (pic != null && b != null) {
                    // Constants.QUALITY sets the JPEG quality of the replacement file. Nothing is
                    // written when either the bitmap or the stream is missing.
                    pic.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, b);
                }
                // The stream is closed whether or not anything was written, and a failure to close
                // is only logged.
                if (b != null) {
                    try {
                        b.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Reached when the user returns from the settings screen that onPermissionsDenied
            // opened.
            Toast.makeText(this, R.string.returned_from_app_settings_to_activity, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the grid's adapter and click handling, then starts decoding through update. The adapter
     * is created only once, so calling Init again keeps the instance that onResume and
     * onPostExecute use.
     */
    public void Init() {

        // A transparent selector removes the default highlight from touched cells.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        if (adapter == null) {
            adapter = new GridAdapter(mContext);
        }
        adapter.update();
        adapter.notifyDataSetChanged();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The trailing add cell's position equals the bitmap count, and it opens the photo
                // popup only while that count is at most 8. Any other cell opens PhotoActivity
                // with its position; for example, tapping the third image sends ID 2.
                if (position == Bimp.bmp.size() && position <= 8) {
                    // The keyboard is hidden first so it does not cover the popup.
                    hideKeyboard();
                    Popwindow(noScrollgridview);
                } else {
                    Intent intent = new Intent(mContext, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            return "";
        }

        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    /**
     * Shows Bimp.bmp in order plus one trailing add cell. loading keeps Bimp.bmp aligned with
     * Bimp.drr, one entry per path.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器
        private int selectedPosition = -1;// 选中的位置

        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        /**
         * The handler is created on the thread that builds the adapter, which is the main thread
         * in Init. Messages sent from the worker thread therefore run notifyDataSetChanged where
         * view changes are allowed.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }

                super.handleMessage(msg);
            }
        };

        /**
         * Decodes any paths added since the last call. It can run repeatedly because Bimp.index
         * records how far decoding has got.
         */
        public void update() {
            loading();
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * One cell per decoded bitmap plus the add cell, so an empty list still shows a single add
         * cell.
         */
        @Override
        public int getCount() {
            return (Bimp.bmp.size() + 1);
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Reuses the holder of a recycled cell when one is passed in. Otherwise it inflates a new
         * cell and stores the holder in its tag, so findViewById runs once per cell.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_published_grida, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // The last position is the add cell. When nine images fill the grid, that position is
            // 9 and the btn_paizhao icon replaces the add icon.
            if (position == Bimp.bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setImageBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.btn_paizhao));
                }
            } else {
                // The bitmap is null when decoding its path failed, and the cell then shows no
                // image.
                holder.image.setImageBitmap(Bimp.bmp.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Starts a new thread on each call. The Bimp.class lock is held for the whole loop, so two
         * overlapping calls never decode the same index: the second waits, then finds index equal
         * to the drr size and only posts a refresh.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (Bimp.class) {
                    while (true) {
                        // The loop ends only when index equals drr.size(). Index advances once
                        // per path, after it has been decoded and passed to saveBitmap, or after
                        // an IOException, which leaves a null bitmap for that path.
                        if (Bimp.index == Bimp.drr.size()) {
                            // A final refresh is posted even when nothing was decoded, so the grid
                            // reflects cleared or unchanged lists.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.index);
                                System.out.println(path);
                                // The bitmap is appended before index advances, which keeps bmp
                                // position i paired with drr position i.
                                Bitmap bm = Bimp.revitionImageSize(path);
                                Bimp.bmp.add(bm);
                                // Name of the file without its folder or extension:
                                // ".../images/123.jpg" gives "123", which is the name passed to
                                // saveBitmap.
                                String newStr = path.substring(path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                if (bm != null) {
                                    FileUtils.saveBitmap(bm, "" + newStr);
                                }
                                // A refresh is posted after each decoded image, so images appear
                                // one at a time rather than all at the end.
                                Bimp.index++;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (Bimp.bmp.size() == Bimp.index) {
                                    Bimp.bmp.add(null);
                                }
                                Bimp.index++;
                            }
                        }
                    }
                    }
                }
            }).start();
        }
    }

    /**
     * Decodes again every time the screen comes back, which picks up paths that onActivityResult
     * added just before onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.update();
        adapter.notifyDataSetChanged();
    }

    private final int NEED_CAMERA = 200;
    private final int NEED_ALBUM = 100;
    /**
     * Request codes that route onActivityResult: REQUEST_CAMERA also carries the photo list
     * result, and TAKE_PICTURE carries the camera capture. They differ from the code 0 branch.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int TAKE_PICTURE = 2;

    /**
     * Shows a popup with camera, album and cancel actions. An action whose permissions are missing
     * stores itself in pendingPermAction and requests them under RC_CAMERA_WRITE_PERM, so
     * runPendingPermAction can replay it once everything is granted.
     */
    public void Popwindow(View parent) {

        PopWindow popWindow = new PopWindow.Builder(TakeMedicineActivity.this).setStyle(PopWindow.PopWindowStyle.PopUp).addItemAction(
                new PopItemAction(getResources().getString(R.string.pop_takePhoto), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {

                    @Override
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    public void onClick() {
                        // The camera needs both camera and write access, because photo creates the
                        // target file in external storage before launching the camera.
                        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(TakeMedicineActivity.this.mContext, perms)) {
                            photo();
                        } else {
                            // Do not have permissions, request them now
                            pendingPermAction = this;
                            // The request's result comes back through onRequestPermissionsResult.
                            // R.string.camera_write is the rationale text that EasyPermissions can
                            // show before asking.
                            EasyPermissions.requestPermissions(
                                    (Activity) TakeMedicineActivity.this.mContext, getString(R.string.camera_write),
                                    RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                })).addItemAction(new PopItemAction(getResources().getString(R.string.pop_album), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {

            @Override
            @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
            public void onClick() {
                // The album option reads images and writes the picked ones to external storage. It
                // uses the same request code and rationale string as the camera option.
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(TakeMedicineActivity.this.mContext, perms)) {
                    // Opens the app's own photo list activity instead of a system picker.
                    Intent intent = new Intent(mContext, PhotoListActivity.class);
                    // The photo list's result is handled by the REQUEST_CAMERA branch of
                    // onActivityResult, not the requestCode 0 branch.
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    pendingPermAction = this;
                    EasyPermissions.requestPermissions(
                            (Activity) TakeMedicineActivity.this.mContext, getString(R.string.camera_write),
                            RC_CAMERA_WRITE_PERM, perms);
                }
            }
        })).addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel)).create();

        popWindow.show();
    }

    /**
     * Shared by both popup actions, so the request code alone cannot tell which action asked.
     * pendingPermAction carries that information.
     */
    private static final int RC_CAMERA_WRITE_PERM = 124;
    /**
     * Action waiting for a permission grant. It is set when a request is made and cleared when it
     * is replayed.
     */
    private PopItemAction.OnClickListener pendingPermAction;

    /**
     * EasyPermissions calls this annotated method on the activity when every permission of an
     * RC_CAMERA_WRITE_PERM request is granted. The field is cleared before the action runs, so one
     * grant replays it at most once. The action then checks permissions again and opens the camera
     * or the list.
     */
    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
    private void runPendingPermAction() {
        PopItemAction.OnClickListener action = pendingPermAction;
        pendingPermAction = null;
        if (action != null) {
            action.onClick();
        }
    }

    /**
     * Forwards the raw result to EasyPermissions. It calls onPermissionsGranted or
     * onPermissionsDenied on this activity, and runs runPendingPermAction when everything was
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 设置从系统回调，把申请权限的回调交给EasyPermissions分析
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only logs the code and the number of permissions granted. The follow-up step is driven by
     * runPendingPermAction.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "授权成功:" + requestCode + ":" + perms.size());
    }

    /**
     * Once a permission is permanently refused, further requests show no system prompt, so the
     * settings dialog is offered instead; the return from it is handled in onActivityResult.
     * pendingPermAction stays set in that case.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "授权失败:" + requestCode + ":" + perms.size());
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // App打开之后，用户在系统设置中查看App的权限，发现没有开启照相权限，则会弹出一个对话框，引导跳到授权界面
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Full path of the current camera target. It is saved across recreation and read in the
     * TAKE_PICTURE branch.
     */
    private String path = "";
    /**
     * Content URI for the same file, handed to the camera app in place of the raw path.
     */
    private Uri contentUri;

    /**
     * Creates a new file, exposes it through FileProvider and asks a camera app to write the
     * full-size image there. path is set before the launch so onActivityResult can find the file.
     * The authority string has to match a provider declared for the app, or getUriForFile throws.
     */
    @SuppressLint("NewApi")
    public void photo() {

        // The images folder at the root of external storage is created on first use. mkdirs
        // reports failure by returning false, not by throwing.
        File imagePath = new File(Environment.getExternalStorageDirectory(),
                "images");

        if (!imagePath.exists()) {
            imagePath.mkdirs(); // 创建文件目录
        }

        // The file name is the current time in milliseconds plus .jpg, so each capture gets its
        // own file.
        File newFile = new File(imagePath, System.currentTimeMillis() + ".jpg");
        path = newFile.getPath();

        contentUri = FileProvider.getUriForFile(this, "com.zalveno.ztkid.fileprovider", newFile);

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera app is given write access to the URI. From Lollipop on, only the flag is
        // added. On Jelly Bean to KitKat the URI is also attached as ClipData, because the grant
        // flags apply to ClipData URIs. On older versions each app that can handle the intent is
        // granted access by package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clip = ClipData.newUri(getContentResolver(), "A photo", contentUri);
            openCameraIntent.setClipData(clip);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {
            List<ResolveInfo> resInfoList = getPackageManager()
                    .queryIntentActivities(openCameraIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, contentUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        // EXTRA_OUTPUT makes the camera write the full image to the file instead of returning only
        // a small bitmap in the result.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Hides the keyboard only when the window's soft input mode is not the hidden state and some
     * view has focus, because the window token comes from the focused view.
     */
    private void hideKeyboard() {
        if (((Activity) mContext).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (((Activity) mContext).getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(((Activity) mContext)
                                .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void initView() {
        super.initView();

    }

    /**
     * Stores the chosen count and shows exactly the rows that count covers. onClick and UpHead
     * later read the stored string.
     */
    class SpinnerSelectedListener implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            //表示选项被改变的时候触发此方法
            edMedicineClassType = medicineCountOptions[position];
            // Each count shows rows two to n and hides the rows after it; "1" hides rows two to
            // five.
            if (edMedicineClassType.equals("2")) {
                twoRL.setVisibility(View.VISIBLE);
                threeRL.setVisibility(View.GONE);
                fourRL.setVisibility(View.GONE);
                fiveRL.setVisibility(View.GONE);
            } else if (edMedicineClassType.equals("3")) {
                twoRL.setVisibility(View.VISIBLE);
                threeRL.setVisibility(View.VISIBLE);
                fourRL.setVisibility(View.GONE);
                fiveRL.setVisibility(View.GONE);
            } else if (edMedicineClassType.equals("4")) {
                twoRL.setVisibility(View.VISIBLE);
                threeRL.setVisibility(View.VISIBLE);
                fourRL.setVisibility(View.VISIBLE);
                fiveRL.setVisibility(View.GONE);
            } else if (edMedicineClassType.equals("5")) {
                twoRL.setVisibility(View.VISIBLE);
                threeRL.setVisibility(View.VISIBLE);
                fourRL.setVisibility(View.VISIBLE);
                fiveRL.setVisibility(View.VISIBLE);
            } else {
                twoRL.setVisibility(View.GONE);
                threeRL.setVisibility(View.GONE);
                fourRL.setVisibility(View.GONE);
                fiveRL.setVisibility(View.GONE);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stores row one's timing text and keeps the clock field in step with it.
     */
    class SpinnerSelectedListenerOne1 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTimeTypeOne = nOne[position];
            if (edMedicineTimeTypeOne.equals("其他")) {
                rlClockTimeOne.setVisibility(View.VISIBLE);
                // Prefilled with the opening time and zero seconds, so a row set to "其他" always
                // sends a complete time even if the picker is never opened.
                edClockTimeOne.setText(initDateTime + ":00");
            } else {
                rlClockTimeOne.setVisibility(View.GONE);
                // Emptied when another timing is chosen, so onClick reads an empty drugtimedetail
                // and the earlier clock text is not sent.
                edClockTimeOne.setText("");
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stores row one's method text. onClick converts it to 1 or 2.
     */
    class SpinnerSelectedListenerOne2 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTypeTypeOne = jOne[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Same behavior as row one's timing listener, applied to row two's fields.
     */
    class SpinnerSelectedListenerTwo1 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTimeTypeTwo = nTwo[position];
            if (edMedicineTimeTypeTwo.equals("其他")) {
                rlClockTimeTwo.setVisibility(View.VISIBLE);
                edClockTimeTwo.setText(initDateTime + ":00");
            } else {
                rlClockTimeTwo.setVisibility(View.GONE);
                edClockTimeTwo.setText("");
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stores row two's method text for onClick.
     */
    class SpinnerSelectedListenerTwo2 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTypeTypeTwo = jTwo[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Row three's timing listener, with the same show, prefill and clear rules as row one.
     */
    class SpinnerSelectedListenerThree1 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTimeTypeThree = nThree[position];
            if (edMedicineTimeTypeThree.equals("其他")) {
                rlClockTimeThree.setVisibility(View.VISIBLE);
                edClockTimeThree.setText(initDateTime + ":00");
            } else {
                rlClockTimeThree.setVisibility(View.GONE);
                edClockTimeThree.setText("");
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stores row three's method text for onClick.
     */
    class SpinnerSelectedListenerThree2 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTypeTypeThree = jThree[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Row four's timing listener, with the same show, prefill and clear rules as row one.
     */
    class SpinnerSelectedListenerFour1 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTimeTypeFour = nFour[position];
            if (edMedicineTimeTypeFour.equals("其他")) {
                rlClockTimeFour.setVisibility(View.VISIBLE);
                edClockTimeFour.setText(initDateTime + ":00");
            } else {
                rlClockTimeFour.setVisibility(View.GONE);
                edClockTimeFour.setText("");
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stores row four's method text for onClick.
     */
    class SpinnerSelectedListenerFour2 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTypeTypeFour = jFour[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Row five's timing listener, with the same show, prefill and clear rules as row one.
     */
    class SpinnerSelectedListenerFive1 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTimeTypeFive = nFive[position];
            if (edMedicineTimeTypeFive.equals("其他")) {
                rlClockTimeFive.setVisibility(View.VISIBLE);
                edClockTimeFive.setText(initDateTime + ":00");
            } else {
                rlClockTimeFive.setVisibility(View.GONE);
                edClockTimeFive.setText("");
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stores row five's method text for onClick.
     */
    class SpinnerSelectedListenerFive2 implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edMedicineTypeTypeFive = jFive[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


    /**
     * Resets the same shared Bimp state as a successful submit, so leaving without sending starts
     * the next form with empty lists and counters at 0. Nothing here touches this activity's
     * views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtils.deleteDir();
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.editList.clear();
        Bimp.index = 0;
        Bimp.max = 0;
    }
}
