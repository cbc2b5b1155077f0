/*
 * Shows a pump's stored history as charts that the user pages through by year, month, day or hour.
 * The date on screen lives in chartDatum, with the year stored as an offset from 2010. A period
 * toggle sets periodType and starts YearTask, MonthTask, DayTask or HourTask. Each task loads the
 * period's values from the Database, or from DemoPump for demo pumps, on a pool thread, then
 * rebuilds the ViewFlipper pages and paints the shown page. Arrow taps and horizontal flings flip
 * pages, and flipper() reads the displayed child back into chartDatum, reloads and repaints. The
 * hour view draws 3600 one-second samples of the parameter chosen in a spinner, landscape
 * collapses the surrounding layout and allows zoom, and two export paths write CSV for sharing or
 * send datasets through ExportPMFunction.
 */
package com.torvifen.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.data.chart.AnimationEngine;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.data.chart.DemoPump;
import com.torvifen.data.chart.RendererDay;
import com.torvifen.data.chart.RendererHour;
import com.torvifen.data.chart.RendererMonth;
import com.torvifen.data.chart.RendererYear;
import com.torvifen.data.export.ExportCSVFunction;
import com.torvifen.data.export.ExportPMFunction;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class StoredData extends AppCompatActivity implements GestureDetector.OnGestureListener {

    private static final String TAG = "StoredData";

    /**
     * Process-wide settings singleton read in onCreate. It supplies the pump number, device class
     * and sensor flags that decide units, spinner entries and which history column the hour chart
     * reads. Demo mode writes a different pump number back into it.
     */
    private DeviceSettings deviceSettings;
    /**
     * Assigned from Global.getDb in onCreate. Every get*Data method queries it, even for demo
     * pumps, whose results are then replaced.
     */
    private Database db = null;
    /**
     * Per-page view arrays, indexed by the page's own key: day 1 to 31, month 1 to 12, year offset
     * 1 and up, or hour 0 to 23. Size 32 makes room for day 31. Each period task rebuilds the
     * pages, so an entry refers to whichever period was built last.
     */
    private View[] layout = new View[32];
    private TextView[] txtDate = new TextView[32];
    private ImageView[] arrowLeft = new ImageView[32];
    private ImageView[] arrowRight = new ImageView[32];
    private LinearLayout[] chart = new LinearLayout[32];
    private TextView[] noDataText = new TextView[32];
    private ProgressBar[] refreshBar = new ProgressBar[32];
    private Spinner[] spinnerParameters = new Spinner[32];
    /**
     * One sample per second of the shown hour (3600 entries). getHourlyData copies into this same
     * array and the chart lists hold a reference to it, so every repaint reads the latest copy.
     */
    private double[] hourlyValueArray = new double[3600];
    /**
     * Orientation codes for paintingBarChart and paintingLineChart. NONE leaves the renderer
     * layout as it is; HORIZONTAL and VERTICAL apply landscape or portrait settings. NONE (0) also
     * serves as the no-zoom code in paintingLineChartSub.
     */
    private int NONE = 0;
    private int HORIZONTAL = 1;
    private int VERTICAL = 2;
    /**
     * Unit strings for chart titles, produced once in onCreate by outputString with value 0 and
     * the flag pair used for units. The hour spinner copies one of them into unitHourParameter.
     */
    private String unitFlow;
    private String UnitCurrent;
    private String UnitPressure;
    private String UnitAnalogInput1;
    private String UnitAnalogInput2;
    private String UnitDifferentialValue;
    private String unitVoltage;
    private String unitRPM;
    private String unitHourParameter;
    /**
     * Layout params, plus the sizes saved from them when landscape collapses a block; portrait
     * writes the saved values back. chartLPHeight holds the chart's bottom margin, not a height.
     */
    private LinearLayout.LayoutParams statisticsLP;
    private LinearLayout.LayoutParams spinnerChartLP;
    private int bottomBarLPHeight = 0;
    private int bottomBarLPWidth = 0;
    private int spinnerChartLPHeight = 0;
    private int spinnerChartLPWidth = 0;
    private int dataViewLPHeight = 0;
    private int dataViewLPWidth = 0;
    private int statisticsLPHeight = 0;
    private int statisticsLPWidth = 0;
    private int chartLPHeight = 0;
    private int chartLPWidth = 0;
    private int dateBtnBarLPHeight = 0;
    private int dateBtnBarLPWidth = 0;

    /**
     * Key of the bar page on screen (day, month or year offset). The running-time and output click
     * listeners use it rather than their own page index, so a tap acts on the page whose key was
     * last stored here.
     */
    private int flipperBarChartIndex = 0;

    private ToggleButton buttonYearToggleButton;
    private ToggleButton buttonMonthToggleButton;
    private ToggleButton buttonDayToggleButton;
    private ToggleButton buttonHourToggleButton;
    /**
     * Today's date, captured once by initCalendar with a 1-based month. Period tasks clamp
     * chartDatum to it, and the arrow logic stops paging at it.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private int currentHour = 0;
    /**
     * Largest plotted hourly sample, found by buildDateDataset and used, times 1.1, as the line
     * chart's y maximum.
     */
    private double HourYMax = 0;
    /**
     * Display density from DisplayMetrics, handed to every renderer so sizes scale with the
     * screen.
     */
    private float screenDensity = 0;
    /**
     * True until the first DayTask has built its pages. While it is set, a switch to portrait
     * returns before restoring layout sizes that were never saved.
     */
    private boolean isDayBtnClicked = true;

    /**
     * Profile for the pump number, or null when PumpDatabases has none; every use checks for null.
     * Its appended pump type selects the PSK2 variants of the speed unit, current column and
     * voltage axis.
     */
    private PumpDatabase pumpDatabase;
    /**
     * Passed into the CSV export.
     */
    private String versionName;
    /**
     * True only in landscape. Zoom and pan are enabled on the hour renderer according to this
     * flag.
     */
    private boolean isZoomable = false;

    /**
     * Chart titles.
     */
    private String chartYearTitle = "";
    private String chartMonthTitle = "";
    private String chartDayTitle = "";
    private String chartHourTitle = "";
    /**
     * Holds a single Date array, xAxisLabel, put there by setXLabelFormat. buildDateDataset reads
     * only its first entry.
     */
    final List<Date[]> chartHourlyXAxisValues = new ArrayList<>();
    /**
     * Cleared before each hour repaint and refilled with hourlyValueArray, so it also holds one
     * entry.
     */
    private List<double[]> chartHourlyYAxisValues = new ArrayList<>();
    /**
     * One Date per second of the shown hour, rebuilt by setXLabelFormat. Its first and last
     * entries give the x range and the zoom and pan limits.
     */
    private Date[] xAxisLabel = new Date[3600];
    /**
     * Time pattern for the hour chart labels: minutes in portrait, with seconds added in landscape
     * by onConfigurationChanged.
     */
    private String xLabelFormat = "HH:mm";
    /**
     * Lower y bound of the hour voltage chart: 400 for PSK2 and PSK2A pumps, otherwise 0.
     */
    private int minVoltageLabel = 0;
    /**
     * Bar values for the day view, one per hour; the month arrays hold 31 days and the year arrays
     * 12 months. get*Data copies into them in place, so chart lists filled earlier still see the
     * new data.
     */
    private double[] chartDayRunningArray = new double[24];
    private double[] chartDayOutputArray = new double[24];
    private List<double[]> chartDailyYAxisValues = new ArrayList<>();
    private double[] chartMonthRunningArray = new double[31];
    private double[] chartMonthOutputArray = new double[31];
    private List<double[]> chartMonthlyYAxisValues = new ArrayList<>();
    private double[] chartYearRunningArray = new double[12];
    private double[] chartYearOutputArray = new double[12];
    private List<double[]> chartYearlyYAxisValues = new ArrayList<>();
    private LinearLayout[] running_time = new LinearLayout[32];
    private LinearLayout[] output = new LinearLayout[32];
    private TextView[] totalRunning = new TextView[32];
    private TextView[] producedOutput = new TextView[32];
    private TextView[] totalRunning_label = new TextView[32];
    private TextView[] producedOutput_label = new TextView[32];
    private RendererYear rendererYear;
    private RendererMonth rendererMonth;
    private RendererDay rendererDay;
    private RendererHour rendererHour;
    /**
     * Filled by confirmationExportation: index 0 is the count of datasets not yet exported, and
     * index 1 is the total in the selected period.
     */
    private int[] numberOfDatasets = new int[2];
    private ExportCSVFunction exportCSV;
    private ExportPMFunction exportPM;
    /**
     * The number formats use US symbols, so the decimal separator is a dot and the grouping
     * separator a comma whatever the device locale.
     */
    private DecimalFormat twoDecimal = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    private DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    private DecimalFormat noDecimal = new DecimalFormat("###", new DecimalFormatSymbols(Locale.US));
    private DecimalFormat bigNumber = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));
    private GestureDetector gestureDetector;
    /**
     * Date being shown: year as an offset from 2010, month 1 to 12, day 1 to 31, hour 0 to 23.
     * Tasks, flipper(), exports and database queries all read it, and flipper() rewrites it from
     * the displayed page.
     */
    private ChartEngine.ChartDatum chartDatum = new ChartEngine.ChartDatum();
    /**
     * Hourly parameter chosen in the spinner. It picks the database column in getHourlyData and
     * the unit and zoom margin in paintingLineChartSub.
     */
    private ParameterType parameterType = ParameterType.FLOW;
    private AnimationEngine animationEngine;
    /**
     * Selected period. It starts as DAY to match the DayTask run in onCreate and the checked day
     * toggle.
     */
    private PeriodType periodType = PeriodType.DAY;
    /**
     * Which bar series the day, month and year pages show; tapping the running-time or output
     * block switches it.
     */
    private PerformanceType performanceType = PerformanceType.RUNNING_TIME;
    /**
     * User preference for US units, passed to Output, the renderers, the queries and the CSV
     * export.
     */
    private boolean useUsUnits;
    private Output outputClass;
    private Bundle extras;
    /**
     * Fixed demo series, used instead of the query results when the intent marks the pump as a
     * demo pump.
     */
    private DemoPump demoPumpValues;
    public ViewFlipper viewFlipper;
    private Button exportCsvButton;
    private Button exportPMButton;
    private LinearLayout bottomBarLinearLayout;
    private LinearLayout dataViewLinearLayout;
    private LinearLayout dateBtnBarLinearLayout;
    private GraphicalView mChartView;

    /**
     * Back closes the activity. The arrow listeners send taps to the same paging methods that
     * flings use.
     */
    private final View.OnClickListener backOnClickListener = view -> finish();

    private final View.OnClickListener arrowLeftListener = view -> arrowLeft();

    private final View.OnClickListener arrowRightListener = view -> arrowRight();

    /**
     * Builds everything in order: units from the pump's settings, the views, the demo profile
     * override, today's date, and finally DayTask. A null DeviceSettings stops setup right after
     * the restart call, before any view or listener is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data);

        extras = getIntent().getExtras();

        deviceSettings = DeviceSettings.getInstance();

        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }

        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        // Any value other than 0 in this extra marks a demo pump; DemoPump receives the value
        // itself.
        demoPumpValues = new DemoPump(extras.getInt("pump_is_demo_pump", 0));

        initRenderer();

        // useUsUnits is read before Output is built, because Output takes it in its constructor.
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        useUsUnits = sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false);
        outputClass = new Output(useUsUnits, false);

        db = Global.getDb(getApplicationContext());

        unitFlow = outputClass.outputString(0, Output.ValueType.FLOW_RATE, false, true);
        unitVoltage = outputClass.outputString(0, Output.ValueType.VOLTAGE_DC, false, true);
        UnitCurrent = outputClass.outputString(0, Output.ValueType.CURRENT_DC, false, true);

        int deviceClass = deviceSettings.getDeviceClass();

        // Device classes 3 and 4 have two analog inputs and a calculated differential value; other
        // classes have a single pressure channel. Each channel shows water level when its WLM flag
        // or its absolute level sensor flag is set, and pressure otherwise.
        if (deviceClass == 3 || deviceClass == 4) {

            if (deviceSettings.isPressureWLMFlag()){
                UnitAnalogInput1 = outputClass.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
            }
            else if (deviceSettings.isAbsoluteLevelSensor1Flag() ){
                UnitAnalogInput1 = outputClass.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
            } else {
                UnitAnalogInput1 = outputClass.outputString(0, Output.ValueType.PRESSURE, false, true);
            }

            if (deviceSettings.isPressureWLMFlag2()){
                UnitAnalogInput2 = outputClass.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
            }
            else
            if (deviceSettings.isAbsoluteLevelSensor2Flag()) {
                UnitAnalogInput2 = outputClass.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
            } else {
                UnitAnalogInput2 = outputClass.outputString(0, Output.ValueType.PRESSURE, false, true);
            }

            // The differential value starts as pressure and becomes water level only when both
            // inputs carry the same kind of flag, either both WLM flags or both absolute flags.
            // One flag of each kind keeps pressure.
            UnitDifferentialValue = outputClass.outputString(0, Output.ValueType.PRESSURE, false, true);
            if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                UnitDifferentialValue = outputClass.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
            }
            if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                UnitDifferentialValue = outputClass.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
            }

        } else {
            if (deviceSettings.isPressureWLMFlag()){
                UnitPressure = outputClass.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
            }
            else if (deviceSettings.isAbsoluteLevelSensor1Flag() ){
                UnitPressure = outputClass.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
            } else {
                UnitPressure = outputClass.outputString(0, Output.ValueType.PRESSURE, false, true);
            }
        }

        // PSK2 and PSK2A pumps use their own speed unit and a voltage axis starting at 400. Any
        // other profile, or a missing one, uses rotational speed and keeps the default of 0.
        if (pumpDatabase != null) {
            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() ||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                unitRPM = outputClass.outputString(0, Output.ValueType.PSK2_SPEED, false, true);
                minVoltageLabel = 400;
            } else {
                unitRPM = outputClass.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true);
            }
        } else {
            unitRPM = outputClass.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true);
        }

        versionName = "3.65";
        // The activity itself is the gesture listener. onTouchEvent feeds the detector, and the
        // detector calls onFling to page the charts.
        gestureDetector = new GestureDetector(getApplicationContext(), this);

        TextView title_tv = findViewById(R.id.title_tv);
        TextView title_add_tv = findViewById(R.id.title_add_tv);

        title_tv.setText(deviceSettings.getPumpName());
        // The subtitle joins the profile's controller, type and pump fields, or stays empty when
        // there is no profile.
        if (pumpDatabase != null) {
            title_add_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            title_add_tv.setText("");
        }

        initViews();

        if (sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.LORENTZNORMAL
                .ordinal() || sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.LORENTZTECH
                .ordinal()) {
            exportCsvButton.setVisibility(View.GONE);
            exportPMButton.setVisibility(View.GONE);
        } else {
            exportCsvButton.setVisibility(View.GONE);
            exportPMButton.setVisibility(View.GONE);
        }

        if (extras.getInt("pump_is_demo_pump", 0) == 1 &&
                extras.getInt("pump_is_demo_pump", 0) == 2 &&
                extras.getInt("pump_is_demo_pump", 0) == 3 &&
                extras.getInt("pump_is_demo_pump", 0) == 4) {
            exportPMButton.setVisibility(View.GONE);
            exportCsvButton.setVisibility(View.GONE);
        }

        chartYearTitle = getString(R.string.data_init_title1);
        chartMonthTitle = getString(R.string.data_init_title1);
        chartDayTitle = getString(R.string.data_init_title1);
        chartHourTitle = getString(R.string.data_init_title2);

        // Density is read before DayTask, so the renderers get a real scale instead of the initial
        // 0.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.density;

        int demoPump = extras.getInt("pump_is_demo_pump", 0);

        // demo pumps are shown with fixed pump profiles
        if (demoPump == 1) {

            // The pump number in DeviceSettings is overwritten, so the title follows the demo
            // profile. The speed unit and minVoltageLabel are chosen again below for the demo
            // profile.
            deviceSettings.setPumpNo(18);
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

            if (pumpDatabase != null) {
                title_add_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
            } else {
                title_add_tv.setText("");
            }

        } else if (demoPump == 2) {

            deviceSettings.setPumpNo(118);
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

            if (pumpDatabase != null) {
                title_add_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
            } else {
                title_add_tv.setText("");
            }

        } else if (demoPump == 3) {

            deviceSettings.setPumpNo(5033);
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

            if (pumpDatabase != null) {
                title_add_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
            } else {
                title_add_tv.setText("");
            }
        } else if (demoPump == 4) {

            deviceSettings.setPumpNo(529);
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

            if (pumpDatabase != null) {
                title_add_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
            } else {
                title_add_tv.setText("");
            }
        }

        // Runs only for demo pumps; a real pump keeps the unit and voltage bound chosen from its
        // own profile above.
        if (demoPump != 0) {
            boolean isPsk2 = pumpDatabase != null && (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() ||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal());
            unitRPM = outputClass.outputString(0, isPsk2 ? Output.ValueType.PSK2_SPEED : Output.ValueType.ROTATIONAL_SPEED, false, true);
            minVoltageLabel = isPsk2 ? 400 : 0;
        }

        // initCalendar must run before DayTask, because DayTask clamps chartDatum against the
        // today fields set there.
        initCalendar();

        // The daily chart is the first view. Loading runs on the pool executor, and the pages are
        // built in the task's onPostExecute.
        new DayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Day pages are added from 31 down to 1, so day d is child 31 - d; day 5 is child 26.
        viewFlipper.setDisplayedChild(31 - chartDatum.getDay());
        initClickListener();

        exportPMButton.setVisibility(View.GONE);
    }

    /**
     * Initialization of charts.
     */
    private void initRenderer() {

        // The renderers are shared singletons, so settings changed here or in paintingBarChart
        // stay on them for later pages. Only the year renderer is given a context.
        rendererYear = RendererYear.getInstance();
        rendererYear.setContext(this.getApplicationContext());

        rendererMonth = RendererMonth.getInstance();

        rendererDay = RendererDay.getInstance();

        rendererHour = RendererHour.getInstance();

        animationEngine = new AnimationEngine();
    }

    /*Initializes the calendar*/
    private void initCalendar() {

        // Calendar.MONTH counts from 0, hence the + 1. At 14:20 on the 5th of the third month of
        // 2024, chartDatum becomes year 14, month 3, day 5, hour 14.
        Calendar calendar = new GregorianCalendar();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        chartDatum.setYear(currentYear - 2010);
        chartDatum.setMonth(currentMonth);
        chartDatum.setDay(currentDay);
        chartDatum.setHour(currentHour);
    }

    /**
     * Looks up the fixed views outside the flipper. The export buttons are enabled here and later
     * switched per page by validDatasetCheck and invalidDatasetCheck. The day toggle starts
     * checked to match the initial DayTask.
     */
    private void initViews (){

        dataViewLinearLayout = findViewById(R.id.title_view);
        viewFlipper = findViewById(R.id.viewFlipper);
        buttonYearToggleButton = findViewById(R.id.buttonYear);
        buttonMonthToggleButton = findViewById(R.id.buttonMonth);
        buttonDayToggleButton = findViewById(R.id.buttonDay);
        buttonHourToggleButton = findViewById(R.id.buttonHour);
        dateBtnBarLinearLayout = findViewById(R.id.DateButtonBar);
        bottomBarLinearLayout = findViewById(R.id.back_export_bar);
        Button back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, back_button);
        exportCsvButton = findViewById(R.id.export_button);
        BaseUtils.enableButton(this, exportCsvButton);
        exportPMButton = findViewById(R.id.export2_button);
        BaseUtils.enableButton(this, exportPMButton);
        buttonDayToggleButton.setChecked(true);
    }

    /*Initialization of the click listener*/
    private void initClickListener() {

        // All four period toggles share dateButtonOnClickListener, which tells them apart by view
        // id.
        buttonYearToggleButton.setOnClickListener(dateButtonOnClickListener);
        buttonMonthToggleButton.setOnClickListener(dateButtonOnClickListener);
        buttonDayToggleButton.setOnClickListener(dateButtonOnClickListener);
        buttonHourToggleButton.setOnClickListener(dateButtonOnClickListener);
    }

    /**
     * Landscape makes the window fullscreen, enables zoom and adds seconds to the hour labels. It
     * collapses the spinner row, the statistics block and the chart margin on the pages, plus the
     * title, bottom and date button bars, saving their sizes first; portrait writes those sizes
     * back. The visible chart is removed and repainted in the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            isZoomable = true;
            xLabelFormat = "HH:mm:ss";

            for (int i = 31; i >= 1; i--) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                if (layout[i] != null) {
                    if (layout[i].findViewById(R.id.spinnerChart) != null) {
                        // Every page is inflated from the same layout, and the saved sizes are
                        // overwritten on each pass, so the values from the last page visited are
                        // the ones portrait restores.
                        spinnerChartLP = (LinearLayout.LayoutParams) layout[i].findViewById(R.id.spinnerChart).getLayoutParams();
                        spinnerChartLPHeight = spinnerChartLP.height;
                        spinnerChartLPWidth = spinnerChartLP.width;
                        spinnerChartLP.height = 0;
                        spinnerChartLP.width = 0;
                    }
                }
                if (layout[i] != null) {
                    if (layout[i].findViewById(R.id.statistics) != null) {
                        statisticsLP = (LinearLayout.LayoutParams) layout[i].findViewById(R.id.statistics).getLayoutParams();
                        statisticsLPHeight = statisticsLP.height;
                        statisticsLPWidth = statisticsLP.width;
                        statisticsLP.height = 0;
                        statisticsLP.width = 0;
                    }
                }
                if (layout[i] != null) {
                    if (layout[i].findViewById(R.id.chart) != null) {
                        LinearLayout.LayoutParams chartLP = (LinearLayout.LayoutParams) layout[i].findViewById(R.id.chart).getLayoutParams();
                        // The chart block keeps its height; only its bottom margin is zeroed, and
                        // chartLPHeight saves that margin.
                        chartLPHeight = chartLP.bottomMargin;
                        chartLPWidth = chartLP.width;
                        chartLP.bottomMargin = 0;
                    }
                }
            }

            // repaint the visible chart
            if (buttonYearToggleButton.isChecked()) {
                if (chart[chartDatum.getYear()] != null) {
                    chart[chartDatum.getYear()].removeAllViews();
                }
                paintingBarChart(chartDatum.getYear(), HORIZONTAL);
            } else if (buttonMonthToggleButton.isChecked()) {
                if (chart[chartDatum.getMonth()] != null) {
                    chart[chartDatum.getMonth()].removeAllViews();
                }
                paintingBarChart(chartDatum.getMonth(), HORIZONTAL);
            } else if (buttonDayToggleButton.isChecked()) {
                if (chart[chartDatum.getDay()] != null) {
                    chart[chartDatum.getDay()].removeAllViews();
                }
                paintingBarChart(chartDatum.getDay(), HORIZONTAL);
            } else if (buttonHourToggleButton.isChecked()) {
                if (chart[chartDatum.getHour()] != null) {
                    chart[chartDatum.getHour()].removeAllViews();
                }
                paintingLineChart(HORIZONTAL);
            }

            // The sizes are saved from the current params before they are zeroed, so portrait can
            // give the original values back.
            LinearLayout.LayoutParams dataViewLP = (LinearLayout.LayoutParams) dataViewLinearLayout.getLayoutParams();

            dataViewLPHeight = dataViewLP.height;
            dataViewLPWidth = dataViewLP.width;
            dataViewLP.height = 0;
            dataViewLP.width = 0;

            LinearLayout.LayoutParams btnLP = (LinearLayout.LayoutParams) bottomBarLinearLayout.getLayoutParams();

            bottomBarLPHeight = btnLP.height;
            bottomBarLPWidth = btnLP.width;
            btnLP.height = 0;
            btnLP.width = 0;

            LinearLayout.LayoutParams dateBtnBarLP = (LinearLayout.LayoutParams) dateBtnBarLinearLayout.getLayoutParams();

            dateBtnBarLPHeight = dateBtnBarLP.height;
            dateBtnBarLPWidth = dateBtnBarLP.width;
            dateBtnBarLP.height = 0;
            dateBtnBarLP.width = 0;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Portrait drops the tap listener that paintingLineChart sets in landscape, so taps no
            // longer re-zoom the hour chart.
            gestureDetector.setOnDoubleTapListener(null);

            isZoomable = false;
            xLabelFormat = "HH:mm";

            // Until DayTask has built the first pages, nothing has been collapsed or saved. The
            // label format and zoom flag set above are still reset before returning.
            if (isDayBtnClicked)
                return;

            for (int i = 31; i >= 1; i--) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (layout[i] != null) {
                    if (layout[i].findViewById(R.id.spinnerChart) != null) {
                        spinnerChartLP = (LinearLayout.LayoutParams) layout[i].findViewById(R.id.spinnerChart).getLayoutParams();
                        spinnerChartLP.height = spinnerChartLPHeight;
                        spinnerChartLP.width = spinnerChartLPWidth;
                    }
                }

                if (layout[i] != null) {
                    if (layout[i].findViewById(R.id.statistics) != null) {
                        statisticsLP = (LinearLayout.LayoutParams) layout[i].findViewById(R.id.statistics).getLayoutParams();
                        statisticsLP.height = statisticsLPHeight;
                        statisticsLP.width = statisticsLPWidth;
                    }
                }
                if (layout[i] != null) {
                    if (layout[i].findViewById(R.id.chart) != null) {
                        LinearLayout.LayoutParams chartLP = (LinearLayout.LayoutParams) layout[i].findViewById(R.id.chart).getLayoutParams();
                        chartLP.bottomMargin = chartLPHeight;
                        chartLP.width = chartLPWidth;
                    }

                }
            }

            // repaint the visible chart
            if (buttonYearToggleButton.isChecked()) {
                // Repaints each period with the portrait renderer settings.
                chart[chartDatum.getYear()].removeAllViews();
                paintingBarChart(chartDatum.getYear(), VERTICAL);
            } else if (buttonMonthToggleButton.isChecked()) {
                chart[chartDatum.getMonth()].removeAllViews();
                paintingBarChart(chartDatum.getMonth(), VERTICAL);
            } else if (buttonDayToggleButton.isChecked()) {
                chart[chartDatum.getDay()].removeAllViews();
                paintingBarChart(chartDatum.getDay(), VERTICAL);
            } else if (buttonHourToggleButton.isChecked()) {
                chart[chartDatum.getHour()].removeAllViews();
                paintingLineChart(VERTICAL);
            }

            // Writes back the sizes saved when landscape collapsed the three bars.
            LinearLayout.LayoutParams dataViewLP = (LinearLayout.LayoutParams) dataViewLinearLayout.getLayoutParams();

            dataViewLP.height = dataViewLPHeight;
            dataViewLP.width = dataViewLPWidth;

            LinearLayout.LayoutParams bottomBarLP = (LinearLayout.LayoutParams) bottomBarLinearLayout.getLayoutParams();

            bottomBarLP.height = bottomBarLPHeight;
            bottomBarLP.width = bottomBarLPWidth;

            LinearLayout.LayoutParams dateBtnBarLP = (LinearLayout.LayoutParams) dateBtnBarLinearLayout.getLayoutParams();

            dateBtnBarLP.height = dateBtnBarLPHeight;
            dateBtnBarLP.width = dateBtnBarLPWidth;
        }
    }

    /**
     * Yearly chart.
     */
    public void yearlyChart() {

        // Builds one page per year offset, from currentYear - 2010 down to 1, that is 2011 to the
        // current year. Pages are added in that order, so offset y is child currentYear - 2010 -
        // y; in 2024, offset 14 is child 0 and 2011 is child 13. Bar value labels are switched off
        // on both series before the selected year is painted.
        rendererYear.initiation(screenDensity, isZoomable, useUsUnits);

        if (rendererYear.getRendererYearRunning().getSeriesRendererAt(0) != null) {
            rendererYear.getRendererYearRunning().getSeriesRendererAt(0).setDisplayChartValues(false);
        }
        if (rendererYear.getRendererYearOutput().getSeriesRendererAt(0) != null) {
            rendererYear.getRendererYearOutput().getSeriesRendererAt(0).setDisplayChartValues(false);
        }

        flipperBarChartIndex = chartDatum.getYear();

        for (int i = currentYear - 2010; i >= 1; i--) {
            performanceDataLayoutInitiation(i);
            performanceDataClickListener(i);
        }

        paintingBarChart(chartDatum.getYear(), NONE);
    }

    /**
     * Monthly chart.
     */
    public void monthlyChart() {

        // Builds twelve pages from December down to January, so month m is child 12 - m (month 3
        // is child 9), then paints the selected month.
        rendererMonth.initiation(screenDensity, isZoomable, useUsUnits);

        if (rendererMonth.getRendererMonthRunning().getSeriesRendererAt(0) != null) {
            rendererMonth.getRendererMonthRunning().getSeriesRendererAt(0).setDisplayChartValues(false);
        }
        if (rendererMonth.getRendererMonthOutput().getSeriesRendererAt(0) != null) {
            rendererMonth.getRendererMonthOutput().getSeriesRendererAt(0).setDisplayChartValues(false);
        }

        flipperBarChartIndex = chartDatum.getMonth();

        for (int i = 12; i >= 1; i--) {
            performanceDataLayoutInitiation(i);
            performanceDataClickListener(i);
        }

        paintingBarChart(chartDatum.getMonth(), NONE);
    }

    /**
     * Daily chart.
     */
    public void dailyChart() {

        // Builds 31 pages whatever the month's length; the arrow logic in DayTask and arrowRight
        // keeps paging within the month's day limit. Day d lands at child 31 - d.
        rendererDay.initiation(screenDensity, isZoomable, useUsUnits);

        if (rendererDay.getRendererDayRunning().getSeriesRendererAt(0) != null) {
            rendererDay.getRendererDayRunning().getSeriesRendererAt(0).setDisplayChartValues(false);
        }
        if (rendererDay.getRendererDayOutput().getSeriesRendererAt(0) != null) {
            rendererDay.getRendererDayOutput().getSeriesRendererAt(0).setDisplayChartValues(false);
        }

        flipperBarChartIndex = chartDatum.getDay();

        for (int i = 31; i >= 1; i--) {
            performanceDataLayoutInitiation(i);
            performanceDataClickListener(i);
        }

        paintingBarChart(chartDatum.getDay(), NONE);
    }

    /**
     * Hourly chart.
     */
    public void hourlyChart() {

        // The labels must be built before painting, because the x range and the zoom limits read
        // xAxisLabel. Then 24 pages are added from hour 23 down to 0, so hour h is child 23 - h.
        // Each page has its statistics block collapsed and its chart hidden until buildDateDataset
        // finds data.
        setXLabelFormat();
        rendererHour.initiation(screenDensity);

        for (int i = 23; i >= 0; i--) {

            commonLayoutInitiation(i);

            // For year offset 14, month 3, day 5 and i = 7, the text reads "2024 - " plus the
            // month name from the string resources, then " - 5   7:00".
            String date = chartDatum.getYear() + 2010 + " - " + monthConvert(chartDatum.getMonth()) + " - " + chartDatum.getDay() + "   " + i + ":00";

            txtDate[i].setText(date);
            chart[i].setVisibility(View.GONE);

            if (layout[i] != null) {
                if (layout[i].findViewById(R.id.statistics) != null) {
                    statisticsLP = (LinearLayout.LayoutParams) layout[i].findViewById(R.id.statistics).getLayoutParams();
                    statisticsLP.height = 0;
                    statisticsLP.width = 0;
                }
            }

            // Each page's spinner starts at the flow entry; its listener reloads the data and
            // repaints when the selection changes.
            spinnerParameters[i].setSelection(ParameterType.FLOW.ordinal());
            spinnerParameters[i].setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
            viewFlipper.addView(layout[i]);
        }
        paintingLineChart(NONE);

    }

    /*Initiate the Settings for line or bar Graph*/
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String xTitle, double xMin, double xMax, double yMin,
                                    int axesColor, int labelsColor) {

        // A null renderer is ignored and a null x title becomes empty. Only the x range, the lower
        // y bound and the colours are set here; the upper y bound comes from buildBarDataset or
        // buildDateDataset.
        if (renderer != null) {
            renderer.setXTitle(xTitle == null ? "" : xTitle);
            renderer.setXAxisMin(xMin);
            renderer.setXAxisMax(xMax);
            renderer.setYAxisMin(yMin);
            renderer.setAxesColor(axesColor);
            renderer.setLabelsColor(labelsColor);
        }
    }

    /*Returns a dataSet for a line graph*/
    protected XYMultipleSeriesDataset buildDateDataset(String title, List<Date[]> xValues, List<double[]> yValues) {
        // Only the first array of each list is used, pairing xV[k] with yV[k]. Samples of 10000 or
        // more are left out and do not affect the y maximum. Samples equal to -1 are gaps: they
        // are left out of the series and counted. When every sample is a gap, or the two arrays
        // differ in length, the hour page shows its no-data text and the export buttons are
        // disabled; otherwise the chart is shown.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        TimeSeries series = new TimeSeries(title);
        int length=0;
        int count = 0;
        Date[] xV= xValues.get(0);
        double[] yV=yValues.get(0);
        // The maximum starts from the first sample when it is below 10000, or from 0 otherwise,
        // then rises through the loop. A first sample of 12.5 followed by a peak of 30 ends at 30.
        HourYMax = yV[0] < 10000 ? yV[0] : 0;

        length = xV.length;
        if(yV.length == length) {
            for (int k = 0; k < length; k++) {
                double y = yV[k];
                if(y<10000) {  // values of 10000 and above are skipped
                    if (HourYMax < y)
                        HourYMax = y;
                    if (yV[k] != -1) {
                        series.add(xV[k], yV[k]);
                    }else
                        count++;
                }
            }
            if(count == length){
                invalidDatasetCheck(chartDatum.getHour());
            }else{
                validDatasetCheck(chartDatum.getHour());
            }
        }else{
            invalidDatasetCheck(chartDatum.getHour());
        }

        dataset.addSeries(series);

        XYMultipleSeriesRenderer rendererHourParameter = rendererHour.getRendererHourParameter();
        // Adds ten percent of headroom above the peak: a peak of 30 gives a y maximum of 33.
        rendererHourParameter.setYAxisMax(HourYMax * 1.1);
        // The PSK2 voltage chart starts its y axis at minVoltageLabel, which is 400, so a top at
        // or below 400 would leave no visible range; such a top is raised to 900. A peak of 300
        // gives 330, which becomes 900.
        if(parameterType == ParameterType.VOLTAGE) {
            if (pumpDatabase != null) {
                if ((pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() ||
                        pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) &&
                        rendererHourParameter.getYAxisMax() <= 400.0) {
                    rendererHourParameter.setYAxisMax(900.0);
                }
            }
        }
        return dataset;
    }

    /*Returns a dataSet for a bar graph*/
    protected XYMultipleSeriesDataset buildBarDataset(String xTitle, List<double[]> yValues) {

        // Each value becomes one bar, and maxValue tracks the largest, starting from 0 so negative
        // values do not raise it. The y maximum is 1.1 times the peak (a peak of 20 gives 22),
        // except for month running time, where a peak of 22 or more is used as is (24 stays 24).
        // The page shows bars when the matching static Database flag is set or the pump is a demo
        // pump, and shows its no-data text otherwise. The HOUR period has no case here and changes
        // nothing.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        CategorySeries series = new CategorySeries(xTitle);

        double[] yArray = yValues.get(0);
        double maxValue = 0;

        for (double y : yArray) {
            series.add(y);
            if (maxValue < y)
                maxValue = y;
        }

        dataset.addSeries(series.toXYSeries());

        switch (periodType) {
            case YEAR:
                if (Database.getBooleanDataOfYear() || extras.getInt("pump_is_demo_pump", 0) != 0) {
                    XYMultipleSeriesRenderer rendererYearRunning = rendererYear.getRendererYearRunning();
                    XYMultipleSeriesRenderer rendererYearOutput = rendererYear.getRendererYearOutput();
                    rendererYearRunning.setYAxisMax(maxValue * 1.1);
                    rendererYearOutput.setYAxisMax(maxValue * 1.1);
                    validDatasetCheck(chartDatum.getYear());
                }
                else {
                    invalidDatasetCheck(chartDatum.getYear());
                }
                break;
            case MONTH:
                if (Database.getBooleanDataOfMonth() || extras.getInt("pump_is_demo_pump", 0) != 0) {
                    if (maxValue >= 22) {
                        XYMultipleSeriesRenderer rendererMonthRunning = rendererMonth.getRendererMonthRunning();
                        rendererMonthRunning.setYAxisMax(maxValue);
                    } else {
                        XYMultipleSeriesRenderer rendererMonthRunning = rendererMonth.getRendererMonthRunning();
                        rendererMonthRunning.setYAxisMax(maxValue * 1.1);
                    }
                    XYMultipleSeriesRenderer rendererMonthOutput = rendererMonth.getRendererMonthOutput();
                    rendererMonthOutput.setYAxisMax(maxValue * 1.1);
                    validDatasetCheck(chartDatum.getMonth());
                }
                else {
                    invalidDatasetCheck(chartDatum.getMonth());
                }
                break;
            case DAY:
                if (Database.getBooleanDataOfDay() || extras.getInt("pump_is_demo_pump", 0) != 0) {
                    XYMultipleSeriesRenderer rendererDayRunning = rendererDay.getRendererDayRunning();
                    XYMultipleSeriesRenderer rendererDayOutput = rendererDay.getRendererDayOutput();
                    rendererDayRunning.setYAxisMax(maxValue * 1.1);
                    rendererDayOutput.setYAxisMax(maxValue * 1.1);
                    validDatasetCheck(chartDatum.getDay());
                }
                else {
                    invalidDatasetCheck(chartDatum.getDay());
                }
                break;
        }

        return dataset;
    }

    /*Dialog for Confirm of export to pump manager*/
    private void confirmationExportation() {

        // Asks ExportPMFunction how many datasets exist for this pump address, period and date,
        // then shows one of three dialogs. These are: nothing new (index 0 at or below 0), too
        // many (a total of 60000 or more), or a send prompt. With 120 in total and 80 new, the
        // prompt reports about 40 already exported and offers the remaining 80. The dialog cannot
        // be cancelled, so one of its buttons closes it; OK and Cancel reset the export counters.
        AlertDialog.Builder builder = new AlertDialog.Builder(StoredData.this);
        builder.setTitle(R.string.data_export_title);
        builder.setCancelable(false);
        int[] response = exportPM.getNumberofDataSets(extras.getString("BTMacAddress"), getPeriod(), chartDatum);
        numberOfDatasets = response;

        int totalDatasets = numberOfDatasets[1];
        int newDatasets = numberOfDatasets[0];
        int previouslySent = totalDatasets - newDatasets;

        if (numberOfDatasets[0] <= 0) {
            builder.setPositiveButton(R.string.button_ok, (dialog, which) -> exportPM.resetCounters());

            builder.setMessage(R.string.data_export_hint9);
        } else if (numberOfDatasets[1] >= 60000) {
            builder.setPositiveButton(R.string.button_ok, (dialog, which) -> exportPM.resetCounters());
            builder.setMessage(R.string.data_export_hint10);
        } else {
            // Send passes the total count, not the new count, and ExportPMTask checks that number
            // against the window 1 to 60000.
            builder.setPositiveButton(R.string.button_send, (dialog, which) -> new ExportPMTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, numberOfDatasets[1]));
            builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> exportPM.resetCounters());
            builder.setMessage("About " + previouslySent + " Datasets in the selected period have been already exported to the PumpManager.\n Are you sure, you want to export remained " + numberOfDatasets[0] + " DataSets to the PumpManager?");
        }

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Maps each PeriodType to the Global.dateArray constant of the same name for the export
     * functions. The default branch throws only if a period is added without a mapping.
     */
    private Global.dateArray getPeriod() {
        switch (periodType) {
            case YEAR:
                return Global.dateArray.YEAR;
            case MONTH:
                return Global.dateArray.MONTH;
            case DAY:
                return Global.dateArray.DAY;
            case HOUR:
                return Global.dateArray.HOUR;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Only the horizontal distance matters, at more than 100 pixels either way; speed and vertical
     * movement are ignored. A swipe from x 400 to x 250 covers 150 pixels leftward and shows the
     * later page through arrowRight; the opposite swipe shows the earlier page. A missing start or
     * end event returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (e1 == null || e2 == null) return false;

        if (e1.getX() - e2.getX() > 100) {
            arrowRight();
            return true;
        } else if (e1.getX() - e2.getX() < -100) {
            arrowLeft();
            return true;
        }
        return false;
    }

    /**
     * The remaining gesture callbacks do nothing and return false where a result is needed,
     * leaving paging to onFling.
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e){

        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e){

        return false;
    }

    /**
     * Month name convert.
     */
    public String monthConvert(int e) {

        // Maps month 1 to 12 to its localised name; any other value falls back to the December
        // name.
        switch (e) {
            case 1:
                return getString(R.string.data_jan);
            case 2:
                return getString(R.string.data_feb);
            case 3:
                return getString(R.string.data_mar);
            case 4:
                return getString(R.string.data_apr);
            case 5:
                return getString(R.string.data_may);
            case 6:
                return getString(R.string.data_jun);
            case 7:
                return getString(R.string.data_jul);
            case 8:
                return getString(R.string.data_aug);
            case 9:
                return getString(R.string.data_sep);
            case 10:
                return getString(R.string.data_oct);
            case 11:
                return getString(R.string.data_nov);
            case 12:
                return getString(R.string.data_dec);
        }
        return getString(R.string.data_dec);
    }

    /*inner class SpinnerTask that shows empty Diagram and a progressbar*/
    private class spinnerTask extends AsyncTask<Integer, Void, String> {
        /**
         * Started by the spinner listener after it has set parameterType and unitHourParameter and
         * cleared chartHourlyYAxisValues. It hides the chart and shows the page's progress bar,
         * reloads the hour on a pool thread, then builds a new time chart on the page of
         * chartDatum's hour.
         */
        XYMultipleSeriesRenderer renderer;
        /**
         * Lower y bound. The task argument is the spinner position, and position 2 (voltage) takes
         * minVoltageLabel, for example 400 on PSK2 pumps.
         */
        int minYLabel = 0;

        @Override
        protected void onPreExecute() {
            chart[chartDatum.getHour()].setVisibility(View.GONE);
            refreshBar[chartDatum.getHour()].setVisibility(View.VISIBLE);
            renderer = rendererHour.getRendererHourParameter();

            renderer.setYTitle(unitHourParameter);
        }

        @Override
        protected String doInBackground(Integer... string) {

            if (string[0] == 2)
                minYLabel = minVoltageLabel;

            getHourlyData();

            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("success")) {
                refreshBar[chartDatum.getHour()].setVisibility(View.GONE);
                // Adds the refreshed array back, because the listener cleared the list and
                // buildDateDataset reads its first entry.
                chartHourlyYAxisValues.add(hourlyValueArray);
                // The x range spans the first to the last labelled second of the hour; for hour 7
                // that is 7:00:00 to 7:59:59.
                setChartSettings(renderer, getString(R.string.data_x_axis_label), xAxisLabel[0].getTime(), xAxisLabel[xAxisLabel.length - 1].getTime(), minYLabel, Color.BLACK, Color.BLACK);
                renderer.setZoomEnabled(isZoomable, isZoomable);
                renderer.setPanEnabled(isZoomable, isZoomable);

                // Old chart views are removed, so the new chart is the only one on the page.
                chart[chartDatum.getHour()].removeAllViews();
                XYMultipleSeriesDataset dataset = buildDateDataset(chartHourTitle, chartHourlyXAxisValues, chartHourlyYAxisValues);
                mChartView = ChartFactory.getTimeChartView(StoredData.this, dataset, renderer, xLabelFormat);
                chart[chartDatum.getHour()].addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /*inner class RefreshTask that reloads the hourly data of the shown hour and repaints the line chart*/
    private class refreshTask extends AsyncTask<int[], Integer, String> {

        /**
         * Used by flipper() when an hour page comes into view. It hides the chart and the no-data
         * text, shows progress and reloads the hour on a pool thread. It then rebuilds the second
         * labels for the new hour and repaints with HORIZONTAL, which also sets the zoom and pan
         * limits.
         */
        @Override
        protected void onPreExecute() {
            chart[chartDatum.getHour()].setVisibility(View.GONE);
            refreshBar[chartDatum.getHour()].setVisibility(View.VISIBLE);
            noDataText[chartDatum.getHour()].setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(int[]... params) {

            getHourlyData();

            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            chart[chartDatum.getHour()].removeAllViews();

            if (result.contains("success")) {

                setXLabelFormat();
                refreshBar[chartDatum.getHour()].setVisibility(View.GONE);
                // Requests sensor orientation, as the period tasks do after rebuilding their
                // pages.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                paintingLineChartSub(HORIZONTAL, NONE);

            }
        }
    }

    /*sets the data array for xAxis label in correct format a single array as XY axis Values*/
    private void setXLabelFormat() {
        // Builds one Date per second of chartDatum's hour: i / 60 gives the minutes and i % 60 the
        // seconds, so i = 125 is hh:02:05. Year, month and day are passed as 0, and the labels
        // format only the time. The list is cleared first, so it holds exactly this one array.
        chartHourlyXAxisValues.clear();

        for (int i = 0; i < 3600; i++) {
            xAxisLabel[i] = new GregorianCalendar(0, 0, 0, chartDatum.getHour(), i / 60, i % 60).getTime();
        }
        chartHourlyXAxisValues.add(xAxisLabel);
    }

    /*inner class DayTask is use for Day-Button*/
    private class DayTask extends AsyncTask<Void, Integer, String> {
        /**
         * Loads the day in the background after clamping chartDatum. A date in the current or a
         * later year is cut back to today, field by field, and the day is then capped at
         * SecurityUtils.monthofDay for the year and month; a limit of 30 turns day 31 into 30.
         * onPostExecute rebuilds the 31 day pages, shows the selected day and sets its arrows.
         */
        int monthOfDay=0;

        @Override
        protected String doInBackground(Void... params) {

            // Portrait is requested while loading, and sensor orientation is requested again once
            // the pages are built.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            //set the current date
            if (chartDatum.getYear() + 2010 >= currentYear) {
                chartDatum.setYear(currentYear - 2010);
                if (chartDatum.getMonth() >= currentMonth) {
                    chartDatum.setMonth(currentMonth);
                    if (chartDatum.getDay() >= currentDay) {
                        chartDatum.setDay(currentDay);
                    }
                }
            }
            // Kept in a field because onPostExecute uses it to hide the right arrow on the last
            // allowed day.
            monthOfDay = SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth());
            if (chartDatum.getDay() > monthOfDay) {
                chartDatum.setDay(monthOfDay);
            }

            getDailyData();
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.contains("success")) {
                viewFlipper.removeAllViews();
                // From now on, a change to portrait restores the saved layout sizes.
                isDayBtnClicked = false;
                dailyChart();
                viewFlipper.setDisplayedChild(31 - chartDatum.getDay());
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // The right arrow starts hidden and is shown only when a later day is allowed: a
                // day below the limit in a past month, or a day before today in the current month.
                // With today as the 5th of month 3, day 4 of month 3 shows it; day 29 of month 2
                // hides it when monthofDay gives 29.
                arrowRight[chartDatum.getDay()].setVisibility(View.INVISIBLE);
                if (chartDatum.getYear() + 2010 < currentYear) {
                    arrowRight[chartDatum.getDay()].setVisibility(View.VISIBLE);
                    if (chartDatum.getDay() >= monthOfDay) {
                        arrowRight[chartDatum.getDay()].setVisibility(View.INVISIBLE);
                    }
                } else if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() < currentMonth) {
                    arrowRight[chartDatum.getDay()].setVisibility(View.VISIBLE);
                    if (chartDatum.getDay() >= monthOfDay) {
                        arrowRight[chartDatum.getDay()].setVisibility(View.INVISIBLE);
                    }
                } else if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() == currentMonth
                        && chartDatum.getDay() < currentDay) {
                    arrowRight[chartDatum.getDay()].setVisibility(View.VISIBLE);
                }

                // Day 1 has no earlier page in its month, so its left arrow is hidden.
                if (chartDatum.getDay() > 1) {
                    arrowLeft[chartDatum.getDay()].setVisibility(View.VISIBLE);
                } else {
                    arrowLeft[chartDatum.getDay()].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /*inner class monthTask is use for Month-Button*/
    private class MonthTask extends AsyncTask<Void, Integer, String> {

        /**
         * Clamps a current or future year to this year, and then a month later than now to the
         * current month. It loads the month and rebuilds the twelve month pages, with month m at
         * child 12 - m.
         */
        @Override
        protected String doInBackground(Void... arg0) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (chartDatum.getYear() + 2010 >= currentYear) {
                chartDatum.setYear(currentYear - 2010);
                if (chartDatum.getMonth() >= currentMonth) {
                    chartDatum.setMonth(currentMonth);
                }
            }

            getMonthlyData();
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.contains("success")) {

                viewFlipper.removeAllViews();
                monthlyChart();
                viewFlipper.setDisplayedChild(12 - chartDatum.getMonth());
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // Right arrow: in a past year every month except December can go forward; in the
                // current year, only months before the current one.
                arrowRight[chartDatum.getMonth()].setVisibility(View.INVISIBLE);
                if (chartDatum.getYear() + 2010 < currentYear) {

                    arrowRight[chartDatum.getMonth()].setVisibility(View.VISIBLE);
                    if (chartDatum.getMonth() == 12)
                        arrowRight[chartDatum.getMonth()].setVisibility(View.INVISIBLE);
                } else {
                    if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() < currentMonth)
                        arrowRight[chartDatum.getMonth()].setVisibility(View.VISIBLE);
                }
                if (chartDatum.getMonth() > 1)
                    arrowLeft[chartDatum.getMonth()].setVisibility(View.VISIBLE);
                else
                    arrowLeft[chartDatum.getMonth()].setVisibility(View.INVISIBLE);
            }
        }
    }

    /*inner class HourTask is use for Hour-Button*/
    private class HourTask extends AsyncTask<Void, Integer, String> {

        /**
         * Clamps chartDatum to now, down to the hour, and caps the day at the monthofDay limit,
         * then loads that hour's samples for the selected parameter. onPostExecute rebuilds the 24
         * hour pages, with hour h at child 23 - h, and sets the arrows.
         */
        @Override
        protected String doInBackground(Void... params) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            //set the current date
            if (chartDatum.getYear() + 2010 >= currentYear) {
                chartDatum.setYear(currentYear - 2010);
                if (chartDatum.getMonth() >= currentMonth) {
                    chartDatum.setMonth(currentMonth);
                    if (chartDatum.getDay() >= currentDay) {
                        chartDatum.setDay(currentDay);
                        // The hour is clamped only when it is later than now; an equal hour is
                        // already valid.
                        if (chartDatum.getHour() > currentHour) {
                            chartDatum.setHour(currentHour);
                        }
                    }
                }
            }
            int monthOfDay = SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth());
            if (chartDatum.getDay() > monthOfDay) {
                chartDatum.setDay(monthOfDay);
            }

            getHourlyData();
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.contains("success")) {

                viewFlipper.removeAllViews();
                chartDatum.setHour(chartDatum.getHour());
                hourlyChart();
                viewFlipper.setDisplayedChild(23 - chartDatum.getHour());
                refreshBar[chartDatum.getHour()].setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // On earlier days the right arrow appears on every hour except 23. On today it
                // appears only for hours before the current one: with the time at 14:20, hour 13
                // shows it and hour 14 hides it.
                arrowRight[chartDatum.getHour()].setVisibility(View.INVISIBLE);
                if (chartDatum.getYear() + 2010 < currentYear) {
                    arrowRight[chartDatum.getHour()].setVisibility(View.VISIBLE);
                    if (chartDatum.getHour() >= 23) {
                        arrowRight[chartDatum.getHour()].setVisibility(View.INVISIBLE);
                    }
                } else if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() < currentMonth) {
                    arrowRight[chartDatum.getHour()].setVisibility(View.VISIBLE);
                    if (chartDatum.getHour() >= 23) {
                        arrowRight[chartDatum.getHour()].setVisibility(View.INVISIBLE);
                    }
                } else if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() == currentMonth
                        && chartDatum.getDay() < currentDay) {
                    arrowRight[chartDatum.getHour()].setVisibility(View.VISIBLE);
                    if (chartDatum.getHour() >= 23) {
                        arrowRight[chartDatum.getHour()].setVisibility(View.INVISIBLE);
                    }
                } else if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() == currentMonth
                        && chartDatum.getDay() == currentDay && chartDatum.getHour() < currentHour) {
                    arrowRight[chartDatum.getHour()].setVisibility(View.VISIBLE);
                }

                if (chartDatum.getHour() > 0) {
                    arrowLeft[chartDatum.getHour()].setVisibility(View.VISIBLE);
                } else {
                    arrowLeft[chartDatum.getHour()].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /*inner class YearTask is use for Year-Button*/
    private class YearTask extends AsyncTask<Void, Integer, String> {

        /**
         * Loads the selected year without clamping. Pages run from currentYear - 2010 down to 1,
         * so year offset y is child currentYear - 2010 - y.
         */
        @Override
        protected String doInBackground(Void... params) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            getYearlyData();
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.contains("success")) {

                viewFlipper.removeAllViews();
                yearlyChart();
                viewFlipper.setDisplayedChild(currentYear - 2010 - chartDatum.getYear());
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // Years before the current one can page forward. 2011 (offset 1) is the first
                // page, so only later years show the left arrow.
                if (chartDatum.getYear() + 2010 < currentYear) {
                    arrowRight[chartDatum.getYear()].setVisibility(View.VISIBLE);
                } else {
                    arrowRight[chartDatum.getYear()].setVisibility(View.INVISIBLE);
                }
                if (chartDatum.getYear() + 2010 > 2011) {
                    arrowLeft[chartDatum.getYear()].setVisibility(View.VISIBLE);
                } else {
                    arrowLeft[chartDatum.getYear()].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /*Export file (csv)...*/
    private class ExportTextTask extends AsyncTask<Boolean, Integer, String> {

        /**
         * The progress dialog is created along with the task and handed to exportCSV, which
         * updates it. A true argument exports the period from getPeriod and false the whole
         * history; an IOException returns "failed", which shows the error toast.
         */
        ProgressDialog progressDialog = BaseUtils.buildHorizontalProgressDialog(StoredData.this, getString(R.string.data_export_hint1), true, false);
        int exportCase = 0;

        @Override
        protected void onPreExecute() {

            progressDialog.show();
        }

        @Override
        protected String doInBackground(Boolean... args) {

            try {
                if (args[0]) {
                    exportCase = exportCSV.exportCSV(StoredData.this, extras.getString("BTMacAddress"), getPeriod(), chartDatum, versionName, useUsUnits, progressDialog);
                } else {
                    exportCase = exportCSV.exportCSV(StoredData.this, extras.getString("BTMacAddress"), Global.dateArray.ALL_PERIOD, chartDatum, versionName, useUsUnits, progressDialog);
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                return "failed";
            }

            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.contains("success")) {

                BaseUtils.dismissProgressDialog(StoredData.this, progressDialog);

                // The export cases NO_DATASET and EXCESSIVE_DATASET only show a toast; any other
                // result shares the written file.
                if (exportCase == Global.ExportCase.NO_DATASET.ordinal()) {
                    BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint2), Toast.LENGTH_LONG);
                } else if (exportCase == Global.ExportCase.EXCESSIVE_DATASET.ordinal()) {
                    BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint3), Toast.LENGTH_LONG);
                }
                else {
                    String filePath = exportCSV.filePath();
                    String fileName = exportCSV.fileName();
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, " ");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.data_export_email_subject));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + filePath + fileName));
                    } else {
                        File file = new File(exportCSV.getZipPath());

                        String applicationId = "de.lorentz.pumpscanner";
                        Log.i(TAG, "onPostExecute: applicationId: " + applicationId);
                        String authorityString = applicationId + ".com.torvifen.provider";
                        Log.i(TAG, "onPostExecute: authorityString: " + authorityString);

                        Uri uriForFile = FileProvider.getUriForFile(StoredData.this, authorityString, file);
                        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriForFile);
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // The share target is started with the NEW_TASK flag, and the hint toast shows
                    // right after it launches.
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(emailIntent);
                    BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint5), Toast.LENGTH_LONG);
                }
            } else {
                BaseUtils.dismissProgressDialog(StoredData.this, progressDialog);
                BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint6), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Export file (pumpmanager).
     */
    private class ExportPMTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Receives the total dataset count from the dialog. Below 1 or above 60000 it only shows a
         * toast; otherwise ExportPMFunction sends the data and updates the progress dialog. Any
         * exception is logged and leaves responseCode at 0, so it shows the same toast as a
         * response of 0. The result is "success" in every case, and the counters are reset after
         * the message.
         */
        ProgressDialog progressDialog = BaseUtils.buildHorizontalProgressDialog(StoredData.this, getString(R.string.data_export_hint1), true, false);
        int responseCode = 0;

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Integer... args) {
            if (args[0] < 1) {
                BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint2), Toast.LENGTH_LONG);
            } else if (args[0] > 60000) {
                BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint3), Toast.LENGTH_LONG);
            } else {
                try {
                    responseCode = exportPM.exportPM(StoredData.this, progressDialog);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.contains("success")) {

                BaseUtils.dismissProgressDialog(StoredData.this, progressDialog);

                if (responseCode == 0) {
                    BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint8), Toast.LENGTH_LONG);
                } else if (responseCode == 1) {
                    BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint7), Toast.LENGTH_LONG);
                } else {
                    // Other response codes report the successful count, plus the failed count when
                    // any dataset failed.
                    if (exportPM.getFailedCounter() > 0) {
                        String msg = exportPM.getSuccessfulCounter() + " Datasets have been exported to the pumpMANAGER successfully and " + exportPM.getFailedCounter() + " fails, please try later again with good Internet connection";
                        BaseUtils.showToast(StoredData.this, msg, Toast.LENGTH_LONG);
                    } else {
                        BaseUtils.showToast(StoredData.this, exportPM.getSuccessfulCounter() + " Datasets have been exported to the pumpMANAGER successfully", Toast.LENGTH_LONG);
                    }
                }
                exportPM.resetCounters();
            }
        }
    }

    /*Spinner selection: sets the hourly parameter and reloads the chart (spinnerTask)*/
    public class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Positions follow the list built in commonLayoutInitiation: 0 flow, 1 speed, 2 voltage, 3
         * current, then 4 analog input 1 on device classes 3 and 4 or pressure otherwise.
         * Positions 5 (analog input 2) and 6 (calculated value) exist only on classes 3 and 4. The
         * list is cleared before the task runs, so the task's onPostExecute adds the one fresh
         * array.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {

            chartHourlyYAxisValues.clear();
            switch (position) {
                case 1:
                    parameterType = ParameterType.SPEED;
                    unitHourParameter = unitRPM;
                    break;
                case 2:
                    parameterType = ParameterType.VOLTAGE;
                    unitHourParameter = unitVoltage;
                    break;
                case 3:
                    parameterType = ParameterType.CURRENT;
                    unitHourParameter = UnitCurrent;
                    break;
                case 4:
                    int deviceClass = deviceSettings.getDeviceClass();
                    if (deviceClass == 3 || deviceClass == 4) {
                        parameterType = ParameterType.ANALOG_INPUT_1;
                        unitHourParameter = UnitAnalogInput1;
                    } else {
                        parameterType = ParameterType.PRESSURE;
                        unitHourParameter = UnitPressure;
                    }
                    break;
                case 5:
                    parameterType = ParameterType.ANALOG_INPUT_2;
                    unitHourParameter = UnitAnalogInput2;
                    break;
                case 6:
                    parameterType = ParameterType.DIFFERENTIAL_VALUE;
                    unitHourParameter = UnitDifferentialValue;
                    break;
                default:
                    parameterType = ParameterType.FLOW;
                    unitHourParameter = unitFlow;
                    break;
            }
            spinnerTask spinnerAsyncTask = new spinnerTask();

            // The position is passed to spinnerTask, which uses it to choose the voltage lower
            // bound.
            final Integer array[] = new Integer[1];
            array[0] = position;

            spinnerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, array);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /*Click listeners of the running time and output fields, switching the bar chart between both values*/
    private void performanceDataClickListener(int i) {

        // Each tap acts on flipperBarChartIndex, the page on screen, not on page i. When the
        // running-time block reports pressed, the bars switch to running time, its label and value
        // turn blue and the output text turns grey. The day, month or year series is then rebuilt
        // with the same x ranges as paintingBarChart. If the block does not report pressed, the
        // type flips to output and the chart is emptied. The output block's listener below mirrors
        // this.
        running_time[i].setOnClickListener(v -> {
            if (running_time[flipperBarChartIndex].isPressed()) {
                performanceType = PerformanceType.RUNNING_TIME;
                totalRunning_label[flipperBarChartIndex].setTextColor(Color.rgb(0, 135, 205));
                totalRunning[flipperBarChartIndex].setTextColor(Color.rgb(0, 135, 205));
                producedOutput[flipperBarChartIndex].setTextColor(Color.rgb(0, 0, 0));
                producedOutput_label[flipperBarChartIndex].setTextColor(Color.rgb(128, 128, 128));
                chart[flipperBarChartIndex].removeAllViews();

                switch (periodType) {
                    case DAY:
                        chartDailyYAxisValues.clear();
                        chartDailyYAxisValues.add(chartDayRunningArray);
                        setChartSettings(rendererDay.getRendererDayRunning(), getString(R.string.data_button_hour), 1.0, 24.0, 0, Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartDayTitle, chartDailyYAxisValues), rendererDay.getRendererDayRunning(), BarChart.Type.DEFAULT);
                        break;
                    case MONTH:
                        chartMonthlyYAxisValues.clear();
                        chartMonthlyYAxisValues.add(chartMonthRunningArray);
                        setChartSettings(rendererMonth.getRendererMonthRunning(), getString(R.string.data_button_day), 0.5, SecurityUtils
                                .monthofDay(chartDatum.getYear(), chartDatum.getMonth()) + 0.5, 0, Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartMonthTitle, chartMonthlyYAxisValues), rendererMonth
                                .getRendererMonthRunning(), BarChart.Type.DEFAULT);
                        break;
                    case YEAR:
                        chartYearlyYAxisValues.clear();
                        chartYearlyYAxisValues.add(chartYearRunningArray);
                        setChartSettings(rendererYear.getRendererYearRunning(), getString(R.string.data_button_month), 0.5, 12.5, 0, Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartYearTitle, chartYearlyYAxisValues), rendererYear
                                .getRendererYearRunning(), BarChart.Type.DEFAULT);
                        break;
                }
                chart[flipperBarChartIndex].addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                performanceType = PerformanceType.OUTPUT_WATER;
                chart[flipperBarChartIndex].removeAllViews();
            }
        });

        output[i].setOnClickListener(v -> {
            if (output[flipperBarChartIndex].isPressed()) {
                performanceType = PerformanceType.OUTPUT_WATER;
                producedOutput[flipperBarChartIndex].setTextColor(Color.rgb(0, 135, 205));
                producedOutput_label[flipperBarChartIndex].setTextColor(Color.rgb(0, 135, 205));
                totalRunning_label[flipperBarChartIndex].setTextColor(Color.rgb(128, 128, 128));
                totalRunning[flipperBarChartIndex].setTextColor(Color.rgb(0, 0, 0));
                chart[flipperBarChartIndex].removeAllViews();

                switch (periodType) {
                    case DAY:
                        chartDailyYAxisValues.clear();
                        chartDailyYAxisValues.add(chartDayOutputArray);
                        setChartSettings(rendererDay.getRendererDayOutput(), getString(R.string.data_button_hour), 1.0, 24.0, 0, Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartDayTitle, chartDailyYAxisValues), rendererDay.getRendererDayOutput(), BarChart.Type.DEFAULT);
                        break;
                    case MONTH:
                        chartMonthlyYAxisValues.clear();
                        chartMonthlyYAxisValues.add(chartMonthOutputArray);
                        setChartSettings(rendererMonth.getRendererMonthOutput(), getString(R.string.data_button_day), 0.5, SecurityUtils
                                .monthofDay(chartDatum.getYear(), chartDatum.getMonth()) + 0.5, 0, Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartMonthTitle, chartMonthlyYAxisValues), rendererMonth.getRendererMonthOutput(), BarChart.Type.DEFAULT);
                        break;
                    case YEAR:
                        chartYearlyYAxisValues.clear();
                        chartYearlyYAxisValues.add(chartYearOutputArray);
                        setChartSettings(rendererYear.getRendererYearOutput(), getString(R.string.data_button_month), 0.5, 12.5, 0, Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartYearTitle, chartYearlyYAxisValues), rendererYear.getRendererYearOutput(), BarChart.Type.DEFAULT);
                        break;
                }
                chart[flipperBarChartIndex].addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                performanceType = PerformanceType.RUNNING_TIME;
                chart[flipperBarChartIndex].removeAllViews();
            }
        });

        // Adding the page here fixes its position in the flipper, so callers must visit keys from
        // highest to lowest for the child index formulas to hold.
        viewFlipper.addView(layout[i]);
    }

    /*Inflates a flipper page and initializes its views*/
    private void commonLayoutInitiation(int i) {
        // Inflates a new page from R.layout.flipper and stores its views under key i, replacing
        // any page built for an earlier period. Both arrows get the shared paging listeners, and
        // the no-data text starts hidden.
        layout[i] = addView(R.layout.flipper);
        txtDate[i] = layout[i].findViewById(R.id.txtDate);
        arrowLeft[i] = layout[i].findViewById(R.id.arrow_left);
        arrowRight[i] = layout[i].findViewById(R.id.arrow_right);
        arrowLeft[i].setOnClickListener(arrowLeftListener);
        arrowRight[i].setOnClickListener(arrowRightListener);

        chart[i] = layout[i].findViewById(R.id.chart);
        noDataText[i] = layout[i].findViewById(R.id.nodata_text);
        noDataText[i].setVisibility(View.GONE);
        refreshBar[i] = layout[i].findViewById(R.id.refreshbar_progress);
        spinnerParameters[i] = layout[i].findViewById(R.id.hour_spinner);
        // Spinner entries must stay in the order the listener decodes. PSK2 and PSK2A pumps label
        // current with I, matching the input current column read in getHourlyData; other pumps use
        // M for the motor current column. Classes 3 and 4 get three analog entries, all others one
        // pressure entry.
        List<String> hour_spinner = new ArrayList<>();
        hour_spinner.add(getString(R.string.data_button_flow));
        hour_spinner.add(getString(R.string.data_button_speed));
        hour_spinner.add(getString(R.string.data_button_voltage));

        if (pumpDatabase != null) {
            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal())
                hour_spinner.add("I " + getString(R.string.data_button_current));
            else
                hour_spinner.add("M " + getString(R.string.data_button_current));
        } else {
            hour_spinner.add("M " + getString(R.string.data_button_current));
        }

        int deviceClass = deviceSettings.getDeviceClass();
        if (deviceClass == 3 || deviceClass == 4){
            hour_spinner.add(getString(R.string.feature_analog_input1));
            hour_spinner.add(getString(R.string.feature_analog_input2));
            hour_spinner.add("Analog CALC");
        }
        else {
            hour_spinner.add(getString(R.string.data_button_pressure));
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, hour_spinner);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerParameters[i].setAdapter(spinnerArrayAdapter);

        output[i] = layout[i].findViewById(R.id.output);
        running_time[i] = layout[i].findViewById(R.id.running_time);
        totalRunning[i] = layout[i].findViewById(R.id.running_value);
        totalRunning_label[i] = layout[i].findViewById(R.id.running_label);
        producedOutput[i] = layout[i].findViewById(R.id.output_value);
        producedOutput_label[i] = layout[i].findViewById(R.id.output_label);
    }

    /**
     * Initialization of performance layout.
     */
    private void performanceDataLayoutInitiation(int i) {
        // Titles the page for its key and fills the totals block from the arrays loaded for
        // chartDatum's date. Pages built in one pass therefore share those totals until flipper()
        // reloads a page as it is shown. The spinner row is collapsed because bar pages have no
        // parameter choice.
        commonLayoutInitiation(i);

        String txtTitle;
        double performanceRunningTime = 0;
        double performanceOutput = 0;

        switch (periodType) {
            case DAY:
                txtTitle = chartDatum.getYear() + 2010 + " - " + monthConvert(chartDatum.getMonth()) + " - " + i;
                txtDate[i].setText(txtTitle);
                for (int j = 0; j < 24; j++) {
                    performanceRunningTime += chartDayRunningArray[j];
                    performanceOutput += chartDayOutputArray[j];
                }
                if (extras.getInt("pump_is_demo_pump", 0) != 0) {
                    // Day running time is multiplied by 60 before TIME_SPAN formatting only for
                    // demo pumps, while month and year sums always are; a month sum of 12.5
                    // becomes 750.
                    performanceRunningTime = performanceRunningTime * 60.0;
                }
                break;
            case MONTH:
                txtTitle = chartDatum.getYear() + 2010 + " - " + monthConvert(i);
                txtDate[i].setText(txtTitle);
                for (int j = 0; j < 31; j++) {
                    performanceRunningTime += chartMonthRunningArray[j];
                    performanceOutput += chartMonthOutputArray[j];
                }
                performanceRunningTime = performanceRunningTime * 60.0;
                break;
            case YEAR:
                txtTitle = Integer.toString(i + 2010);
                txtDate[i].setText(txtTitle);
                for (int j = 0; j < 12; j++) {
                    performanceRunningTime += chartYearRunningArray[j];
                    performanceOutput += chartYearOutputArray[j];
                }
                performanceRunningTime = performanceRunningTime * 60.0;
                break;
        }
        refreshBar[i].setVisibility(View.GONE);
        spinnerChartLP = (LinearLayout.LayoutParams) layout[i].findViewById(R.id.spinnerChart).getLayoutParams();
        spinnerChartLP.height = 0;
        spinnerChartLP.width = 0;
        performanceDataCheck(i, performanceRunningTime, performanceOutput);
    }

    /**
     * Performance data check.
     */
    private void performanceDataCheck(int i, double runningTime, double output) {

        // Output precision drops as the value grows: 3.456 shows 3.46, 42.34 shows 42.3, 1234.6
        // shows 1235 and 12345.6 shows 12,346. The bands change at .5, so a value just below a
        // boundary, like 9.499, rounds to 9.50 rather than 10.00 in the two-decimal form.
        totalRunning[i].setText(outputClass.outputString(runningTime, Output.ValueType.TIME_SPAN, true, false));
        // The label's unit text comes from the same running time passed to outputString with the
        // unit flag pair.
        totalRunning_label[i].setText(getString(R.string.data_running_time) + " [" + outputClass.outputString(runningTime, Output.ValueType.TIME_SPAN, false, true) + "]");

        if (output < 9.5) {
            producedOutput[i].setText(twoDecimal.format(output));
        } else if (output >= 9.5 && output < 99.5) {
            producedOutput[i].setText(oneDecimal.format(output));
        } else if (output >= 99.5 && output < 9999.5) {
            producedOutput[i].setText(noDecimal.format(output));
        } else {
            producedOutput[i].setText(bigNumber.format(output));
        }

        producedOutput_label[i].setText(getString(R.string.data_output) + " [" + outputClass.outputString(output, Output.ValueType.VOLUME, false, true) + "]");
    }

    /**
     * Painting bar chart.
     */
    private void paintingBarChart(int i, int orientation) {

        // Colours the totals for the selected performance type, and adjusts the period's renderer
        // to landscape or portrait unless orientation is NONE. It then puts the running or output
        // array into the period's list and builds a bar chart view. buildBarDataset runs before
        // the view is created and sets the y maximum and the page's data visibility. Callers
        // remove the old chart views first.
        switch (performanceType) {
            case RUNNING_TIME:
                totalRunning_label[i].setTextColor(Color.rgb(0, 135, 205));
                totalRunning[i].setTextColor(Color.rgb(0, 135, 205));
                producedOutput[i].setTextColor(Color.rgb(0, 0, 0));
                producedOutput_label[i].setTextColor(Color.rgb(128, 128, 128));
                break;
            case OUTPUT_WATER:
                producedOutput[i].setTextColor(Color.rgb(0, 135, 205));
                producedOutput_label[i].setTextColor(Color.rgb(0, 135, 205));
                totalRunning_label[i].setTextColor(Color.rgb(128, 128, 128));
                totalRunning[i].setTextColor(Color.rgb(0, 0, 0));
                break;
            default:
                throw new AssertionError();
        }

        switch (periodType) {
            case DAY:
                if (orientation == HORIZONTAL) {
                    rendererDay.landscape(screenDensity, isZoomable);
                } else if (orientation == VERTICAL) {
                    rendererDay.portrait(screenDensity, isZoomable);
                }

                XYMultipleSeriesRenderer rendererDayRunning = rendererDay.getRendererDayRunning();
                XYMultipleSeriesRenderer rendererDayOutput = rendererDay.getRendererDayOutput();

                chartDailyYAxisValues.clear();

                switch (performanceType) {
                    case RUNNING_TIME:
                        chartDailyYAxisValues.add(chartDayRunningArray);
                        // The day bars sit at x 1 to 24, one per hour.
                        setChartSettings(rendererDayRunning, getString(R.string.data_button_hour), 1.0
                                , 24.0, 0, Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartDayTitle, chartDailyYAxisValues), rendererDayRunning,
                                BarChart.Type.DEFAULT);
                        break;
                    case OUTPUT_WATER:
                        chartDailyYAxisValues.add(chartDayOutputArray);
                        setChartSettings(rendererDayOutput, getString(R.string.data_button_hour), 1.0
                                , 24.0, 0, Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartDayTitle, chartDailyYAxisValues), rendererDayOutput,
                                BarChart.Type.DEFAULT);
                        break;
                    default:
                        throw new AssertionError();
                }
                break;
            case MONTH:
                if (orientation == HORIZONTAL) {
                    rendererMonth.landscape(screenDensity, isZoomable);
                } else if (orientation == VERTICAL) {
                    rendererMonth.portrait(screenDensity, isZoomable);
                }

                XYMultipleSeriesRenderer rendererMonthRunning = rendererMonth.getRendererMonthRunning();
                XYMultipleSeriesRenderer rendererMonthOutput = rendererMonth.getRendererMonthOutput();
                chartMonthlyYAxisValues.clear();
                switch (performanceType) {
                    case RUNNING_TIME:
                        chartMonthlyYAxisValues.add(chartMonthRunningArray);
                        // Month bars sit on whole days, so the range extends half a bar past each
                        // end: 0.5 to 30.5 when monthofDay gives 30.
                        setChartSettings(rendererMonthRunning, getString(R.string.data_button_day),
                                0.5, SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth()) + 0.5, 0,
                                Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartMonthTitle, chartMonthlyYAxisValues), rendererMonthRunning,
                                BarChart.Type.DEFAULT);
                        break;
                    case OUTPUT_WATER:
                        chartMonthlyYAxisValues.add(chartMonthOutputArray);
                        setChartSettings(rendererMonthOutput, getString(R.string.data_button_day),
                                0.5, SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth()) + 0.5, 0,
                                Color.BLACK, Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartMonthTitle, chartMonthlyYAxisValues), rendererMonthOutput,
                                BarChart.Type.DEFAULT);
                        break;
                    default:
                        throw new AssertionError();
                }
                break;
            case YEAR:
                if (orientation == HORIZONTAL) {
                    rendererYear.landscape(screenDensity, isZoomable);
                } else if (orientation == VERTICAL) {
                    rendererYear.portrait(screenDensity, isZoomable);
                }

                XYMultipleSeriesRenderer rendererYearRunning = rendererYear.getRendererYearRunning();
                XYMultipleSeriesRenderer rendererYearOutput = rendererYear.getRendererYearOutput();
                chartYearlyYAxisValues.clear();
                switch (performanceType) {
                    case RUNNING_TIME:
                        chartYearlyYAxisValues.add(chartYearRunningArray);
                        // Twelve month bars, spanning 0.5 to 12.5.
                        setChartSettings(rendererYearRunning, getString(R.string.data_button_month),
                                0.5, 12.5, 0, Color.BLACK,
                                Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartYearTitle, chartYearlyYAxisValues), rendererYearRunning,
                                BarChart.Type.DEFAULT);
                        break;
                    case OUTPUT_WATER:
                        chartYearlyYAxisValues.add(chartYearOutputArray);
                        setChartSettings(rendererYearOutput, getString(R.string.data_button_month),
                                0.5, 12.5, 0, Color.BLACK,
                                Color.BLACK);
                        mChartView = ChartFactory.getBarChartView(StoredData.this, buildBarDataset(chartYearTitle, chartYearlyYAxisValues), rendererYearOutput,
                                BarChart.Type.DEFAULT);
                        break;
                    default:
                        throw new AssertionError();
                }
                break;
        }
        // The view is added to page i, the key of the period on screen.
        chart[i].addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Painting line chart.
     */
    private void paintingLineChart(int orientation) {
        // In landscape, the hour renderer is marked as inside a scroll container and taps repaint
        // the chart. A double tap zooms out and a confirmed single tap zooms in, through
        // paintingLineChartSub with zoom code 2 or 1. Any other orientation code paints as
        // VERTICAL, without that listener.
        if (orientation == HORIZONTAL) {
            rendererHour.landscape(screenDensity);
        } else if (orientation == VERTICAL) {
            rendererHour.portrait(screenDensity);
        }

        final XYMultipleSeriesRenderer rendererHourParameter = rendererHour.getRendererHourParameter();

        if (orientation == HORIZONTAL) {
            rendererHourParameter.setInScroll(true);
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    rendererHourParameter.setExternalZoomEnabled(true);
                    paintingLineChartSub(HORIZONTAL, 2);

                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    rendererHourParameter.setExternalZoomEnabled(true);
                    paintingLineChartSub(HORIZONTAL, 1);
                    return true;
                }
            });

            paintingLineChartSub(HORIZONTAL, NONE);
        } else {
            paintingLineChartSub(VERTICAL, NONE);
        }
    }

    /**
     * Painting line chart subroutine.
     */
    private void paintingLineChartSub(int orientation, int zoom) {
        // Sets the y title to the parameter's unit and adds hourlyValueArray back as the only
        // series. In landscape, the zoom and pan top is the largest sample plus a margin of 20 for
        // flow, 1000 for speed and 50 for the rest. Voltage starts its y axis at minVoltageLabel
        // and every other parameter at 0. Zoom and pan are enabled only in landscape, and a
        // requested zoom is applied to the new view before it is added to the hour page.
        XYMultipleSeriesRenderer rendererHourParameter = rendererHour.getRendererHourParameter();
        chartHourlyYAxisValues.clear();

        switch (parameterType) {
            case FLOW:
                rendererHourParameter.setYTitle(unitFlow);
                chartHourlyYAxisValues.add(hourlyValueArray);

                if (orientation == HORIZONTAL) {
                    setZoomPanLimits(rendererHourParameter, 20);
                }

                setChartSettings(rendererHourParameter, getString(R.string.data_x_axis_label), xAxisLabel[0].getTime(), xAxisLabel[xAxisLabel.length - 1].getTime(), 0, Color.BLACK, Color.BLACK);
                break;
            case SPEED:
                rendererHourParameter.setYTitle(unitRPM);
                chartHourlyYAxisValues.add(hourlyValueArray);

                if (orientation == HORIZONTAL) {
                    setZoomPanLimits(rendererHourParameter, 1000);
                }

                setChartSettings(rendererHourParameter, getString(R.string.data_x_axis_label), xAxisLabel[0].getTime(), xAxisLabel[xAxisLabel.length - 1].getTime(), 0, Color.BLACK, Color.BLACK);
                break;
            case VOLTAGE:
                rendererHourParameter.setYTitle(unitVoltage);
                chartHourlyYAxisValues.add(hourlyValueArray);

                if (orientation == HORIZONTAL) {
                    setZoomPanLimits(rendererHourParameter, 50);
                }

                setChartSettings(rendererHourParameter, getString(R.string.data_x_axis_label), xAxisLabel[0].getTime(), xAxisLabel[xAxisLabel.length - 1].getTime(), minVoltageLabel, Color.BLACK, Color.BLACK);
                break;
            case CURRENT:
                rendererHourParameter.setYTitle(UnitCurrent);
                chartHourlyYAxisValues.add(hourlyValueArray);

                if (orientation == HORIZONTAL) {
                    setZoomPanLimits(rendererHourParameter, 50);
                }

                setChartSettings(rendererHourParameter, getString(R.string.data_x_axis_label), xAxisLabel[0].getTime(), xAxisLabel[xAxisLabel.length - 1].getTime(), 0, Color.BLACK, Color.BLACK);
                break;
            case PRESSURE:
                rendererHourParameter.setYTitle(UnitPressure);
                chartHourlyYAxisValues.add(hourlyValueArray);

                if (orientation == HORIZONTAL) {
                    setZoomPanLimits(rendererHourParameter, 50);
                }

                setChartSettings(rendererHourParameter, getString(R.string.data_x_axis_label), xAxisLabel[0].getTime(), xAxisLabel[xAxisLabel.length - 1].getTime(), 0, Color.BLACK, Color.BLACK);
                break;
            case ANALOG_INPUT_1:
                rendererHourParameter.setYTitle(UnitAnalogInput1);
                chartHourlyYAxisValues.add(hourlyValueArray);

                if (orientation == HORIZONTAL) {
                    setZoomPanLimits(rendererHourParameter, 50);
                }

                setChartSettings(rendererHourParameter, getString(R.string.data_x_axis_label), xAxisLabel[0].getTime(), xAxisLabel[xAxisLabel.length - 1].getTime(), 0, Color.BLACK, Color.BLACK);
                break;
            case ANALOG_INPUT_2:
                rendererHourParameter.setYTitle(UnitAnalogInput2);
                chartHourlyYAxisValues.add(hourlyValueArray);

                if (orientation == HORIZONTAL) {
                    setZoomPanLimits(rendererHourParameter, 50);
                }

                setChartSettings(rendererHourParameter, getString(R.string.data_x_axis_label), xAxisLabel[0].getTime(), xAxisLabel[xAxisLabel.length - 1].getTime(), 0, Color.BLACK, Color.BLACK);
                break;
            case DIFFERENTIAL_VALUE:
                rendererHourParameter.setYTitle(UnitDifferentialValue);
                chartHourlyYAxisValues.add(hourlyValueArray);

                if (orientation == HORIZONTAL) {
                    setZoomPanLimits(rendererHourParameter, 50);
                }

                setChartSettings(rendererHourParameter, getString(R.string.data_x_axis_label), xAxisLabel[0].getTime(), xAxisLabel[xAxisLabel.length - 1].getTime(), 0, Color.BLACK, Color.BLACK);
                break;
            default:
                break;
        }

        rendererHourParameter.setZoomEnabled(isZoomable, isZoomable);
        rendererHourParameter.setPanEnabled(isZoomable, isZoomable);
        // buildDateDataset also sets the y maximum and the page's data visibility, so it runs
        // before the view is added.
        mChartView = ChartFactory.getTimeChartView(StoredData.this, buildDateDataset(chartHourTitle, chartHourlyXAxisValues, chartHourlyYAxisValues), rendererHourParameter, xLabelFormat);

        if (orientation == HORIZONTAL) {
            if (zoom == 2) {
                mChartView.zoomOut();
            } else if (zoom == 1) {
                mChartView.zoomIn();
            }
        }
        chart[chartDatum.getHour()].addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Retrieve yearly data from db.
     */
    private void getYearlyData() {
        // The query returns running time at index 0 and output at index 1. Demo pumps replace both
        // with fixed series. The values are copied into the field arrays in place, so lists
        // holding those arrays see the new data; each source needs at least 12 values, or
        // System.arraycopy throws.
        double[][] yearData = db.queryYearArray(chartDatum, extras.getString("BTMacAddress"), useUsUnits);

        if (extras.getInt("pump_is_demo_pump", 0) != 0) {
            yearData[0] = demoPumpValues.getYearRunningTime();
            yearData[1] = demoPumpValues.getYearOutput();
        }

        System.arraycopy(yearData[0], 0, chartYearRunningArray, 0, 12);
        System.arraycopy(yearData[1], 0, chartYearOutputArray, 0, 12);
    }

    /**
     * Retrieve monthly data from db.
     */
    private void getMonthlyData() {
        // Same pattern for a month, with 31 values per series copied whatever the month's length.
        double[][] monthData = db.queryMonthArray(chartDatum, extras.getString("BTMacAddress"), useUsUnits);

        if (extras.getInt("pump_is_demo_pump", 0) != 0) {
            monthData[0] = demoPumpValues.getMonthRunningTime();
            monthData[1] = demoPumpValues.getMonthOutput();
        }

        System.arraycopy(monthData[0], 0, chartMonthRunningArray, 0, 31);
        System.arraycopy(monthData[1], 0, chartMonthOutputArray, 0, 31);
    }

    /**
     * Retrieve daily data from db.
     */
    private void getDailyData() {
        // Same pattern for a day, with 24 hourly values per series.
        double[][] dayData = db.queryDayArray(chartDatum, extras.getString("BTMacAddress"), useUsUnits, false);

        if (extras.getInt("pump_is_demo_pump", 0) != 0) {
            dayData[0] = demoPumpValues.getDayRunningTime();
            dayData[1] = demoPumpValues.getDayOutput();
        }
        System.arraycopy(dayData[0], 0, chartDayRunningArray, 0, 24);
        System.arraycopy(dayData[1], 0, chartDayOutputArray, 0, 24);
    }

    /*Prepares the data for the selected parameter (from spinner)*/
    private void getHourlyData() {
        // Chooses the history column and value type for the selected parameter, queries the shown
        // hour and copies 3600 samples into hourlyValueArray. Current reads the input current
        // column on PSK2 and PSK2A pumps and motor current otherwise. For demo pumps the query
        // result is replaced, and every pressure-like column shares the demo pressure series.
        Global.HistoricalDataColumns historicalDataColumn = Global.HistoricalDataColumns.FLOW_RATE;
        Output.ValueType valueType = Output.ValueType.NONE;

        switch (parameterType) {
            case FLOW:
                historicalDataColumn = Global.HistoricalDataColumns.FLOW_RATE;
                valueType = Output.ValueType.FLOW_RATE;
                break;
            case SPEED:
                historicalDataColumn = Global.HistoricalDataColumns.MOTOR_SPEED;
                valueType = Output.ValueType.ROTATIONAL_SPEED;
                break;
            case VOLTAGE:
                historicalDataColumn = Global.HistoricalDataColumns.INPUT_VOLTAGE;
                valueType = Output.ValueType.VOLTAGE_DC;
                break;
            case CURRENT:
                if (pumpDatabase != null) {
                    if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() ||
                            pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                        historicalDataColumn = Global.HistoricalDataColumns.INPUT_CURRENT;
                    } else {
                        historicalDataColumn = Global.HistoricalDataColumns.MOTOR_CURRENT;
                    }
                } else {
                    historicalDataColumn = Global.HistoricalDataColumns.MOTOR_CURRENT;
                }
                valueType = Output.ValueType.CURRENT_DC;
                break;
            case PRESSURE:
                historicalDataColumn = Global.HistoricalDataColumns.PRESSURE;
                // Pressure is read as head length when the WLM flag or absolute level sensor 1
                // flag is set, and as plain pressure otherwise.
                valueType = (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag())? Output.ValueType.LENGTH_HEAD:Output.ValueType.PRESSURE;
                break;
            case ANALOG_INPUT_1:
                historicalDataColumn = Global.HistoricalDataColumns.ANALOG_INPUT_1;
                // An analog input is read as head length when its WLM or absolute level sensor
                // flag is set, and as precise pressure otherwise.
                // The differential value needs both WLM flags or both absolute flags for head
                // length.
                valueType = (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag())? Output.ValueType.LENGTH_HEAD:Output.ValueType.PRESSURE_PRECISE;
                break;
            case ANALOG_INPUT_2:
                historicalDataColumn = Global.HistoricalDataColumns.ANALOG_INPUT_2;
                valueType = (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag())? Output.ValueType.LENGTH_HEAD:Output.ValueType.PRESSURE_PRECISE;
                break;
            case DIFFERENTIAL_VALUE:
                historicalDataColumn = Global.HistoricalDataColumns.DIFFERENTIAL_VALUE;
                valueType = ((deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2())
                        || (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()))? Output.ValueType.LENGTH_HEAD:Output.ValueType.PRESSURE_PRECISE;
                break;
        }

        double[] hourParameter = db.queryHourArray(historicalDataColumn, valueType, chartDatum, extras.getString("BTMacAddress"), useUsUnits);

        if (extras.getInt("pump_is_demo_pump", 0) != 0) {
            switch (historicalDataColumn) {
                case FLOW_RATE:
                    hourParameter = demoPumpValues.getFlow();
                    break;
                case MOTOR_SPEED:
                    hourParameter = demoPumpValues.getSpeed();
                    break;
                case MOTOR_CURRENT:
                case INPUT_CURRENT:
                    hourParameter = demoPumpValues.getCurrent();
                    break;
                case INPUT_VOLTAGE:
                    hourParameter = demoPumpValues.getVoltage();
                    break;
                case PRESSURE:
                case ANALOG_INPUT_1:
                case ANALOG_INPUT_2:
                case DIFFERENTIAL_VALUE:
                    hourParameter = demoPumpValues.getPressure();
                    break;
                default:
                    break;
            }
        }

        System.arraycopy(hourParameter, 0, hourlyValueArray, 0, 3600);
    }

    /**
     * Set the zoom and pan limits.
     */
    private void setZoomPanLimits(XYMultipleSeriesRenderer rendererHourParameter, int yLabel) {

        // The top follows the values of hourlyValueArray that buildDateDataset plots.
        double yMax = 0;
        // The maximum starts at 0, so a page with only -1 gaps gets limits from 0 up to the margin
        // alone, for example 0 to 50 for voltage.
        for (double y : hourlyValueArray) {
            if (y < 10000 && yMax < y)
                yMax = y;
        }
        if (xAxisLabel != null && xAxisLabel.length > 0) {
            try {
                // Limits are ordered left, right, bottom, top. On x they are the first and last
                // second of the hour; on y they run from 0 to the plotted maximum plus the margin. A maximum
                // of 30 with margin 20 allows zooming and panning up to 50.
                double[] zoomLimits = new double[4];

                // left
                zoomLimits[0] = xAxisLabel[0].getTime();
                // right
                zoomLimits[1] = xAxisLabel[xAxisLabel.length - 1].getTime();
                // bottom
                zoomLimits[2] = 0;
                // up
                zoomLimits[3] = yMax + yLabel;

                rendererHourParameter.setZoomLimits(zoomLimits);

                double[] panLimits = new double[4];
                // left
                panLimits[0] = xAxisLabel[0].getTime();
                // right
                panLimits[1] = xAxisLabel[xAxisLabel.length - 1].getTime();
                // bottom
                panLimits[2] = 0;
                // up
                panLimits[3] = yMax + yLabel;

                rendererHourParameter.setPanLimits(panLimits);
            } catch (Exception e) {
                Log.e(TAG, "setZoomPanLimits: ", e);
            }
        }
    }

    /**
     * Valid dataset check.
     */
    private void validDatasetCheck(int i) {
        // Shows the chart of page i, hides its no-data text and enables both export buttons, so
        // export availability follows the last painted page.
        noDataText[i].setVisibility(View.GONE);
        BaseUtils.enableButton(StoredData.this, exportCsvButton);
        BaseUtils.enableButton(StoredData.this, exportPMButton);
        chart[i].setVisibility(View.VISIBLE);
    }

    /**
     * Invalid dataset check.
     */
    private void invalidDatasetCheck(int i) {
        // Reverse of validDatasetCheck for page i: no-data text shown, chart hidden, both export
        // buttons disabled.
        noDataText[i].setVisibility(View.VISIBLE);
        BaseUtils.disableButton(StoredData.this, exportCsvButton);
        BaseUtils.disableButton(StoredData.this, exportPMButton);
        chart[i].setVisibility(View.GONE);
    }

    /**
     * Export button: shows the export dialog.
     */
    public void onExportTxtClick(View view) {
        // Public with a View argument, the signature an android:onClick layout attribute requires.
        showExportDialog();
    }

    /*Shows export all or selected period dialog*/
    private void showExportDialog() {
        // Export needs mounted external storage; otherwise only the error toast appears. Choice 0
        // exports the selected period and choice 1 all data. Each uses a fresh ExportCSVFunction,
        // which ExportTextTask later asks for the file paths.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final String[] choices = {getString(R.string.export_data_selected_period), getString(R.string.export_data_all)};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.export_data_title);
            builder.setItems(choices, ((dialog, which) -> {

                switch (which) {
                    case 0:
                        exportCSV = new ExportCSVFunction();
                        ExportTextTask exportTextAsyncTask = new ExportTextTask();
                        exportTextAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                        break;
                    case 1:
                        exportCSV = new ExportCSVFunction();
                        ExportTextTask exportAllAsyncTask = new ExportTextTask();
                        exportAllAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                        break;
                }
            }));
            DialogHelper.showDialogWithCheck(this, builder.create());
        } else {
            BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint6), Toast.LENGTH_SHORT);
        }
    }

    /*On Pump Manager Button*/
    public void onExportPMClick(View view) {
        // A fresh ExportPMFunction is created for each export, so the confirmation dialog and
        // ExportPMTask share one new instance.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            exportPM = new ExportPMFunction();
            confirmationExportation();
        } else {
            BaseUtils.showToast(StoredData.this, getString(R.string.data_export_hint6), Toast.LENGTH_SHORT);
        }
    }

    /*Inflates a view for the flipper*/
    public View addView(int viewId) {
        // Inflates without a parent view; returns null when the inflater service is not available.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater != null ? inflater.inflate(viewId, null) : null;
    }

    /**
     * Touches that no child view handled reach the gesture detector, which drives onFling and the
     * landscape tap zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        return gestureDetector.onTouchEvent(evt);
    }

    /*Loads and paints the data of the page now shown in the flipper*/
    public void flipper() {
        // Reads the key of the displayed page back into chartDatum with the inverse of each
        // period's child formula. In the day view child 26 is day 5, and in the year view in 2024
        // child 3 is offset 11, that is 2021. Bar periods reload on the calling thread, recompute
        // the totals with the same times-60 rules as performanceDataLayoutInitiation, and repaint.
        // Hour pages get their spinner set to the current parameter and reload through
        // refreshTask.
        double runningTime = 0;
        double output = 0;
        boolean isDemoPump = extras.getInt("pump_is_demo_pump", 0) != 0;

        switch (periodType) {
            case YEAR:
                chartDatum.setYear(currentYear - 2010 - viewFlipper.getDisplayedChild());
                flipperBarChartIndex = chartDatum.getYear();
                chart[chartDatum.getYear()].removeAllViews();
                getYearlyData();
                for (int j = 0; j < 12; j++) {
                    runningTime += chartYearRunningArray[j];
                    output += chartYearOutputArray[j];
                }

                runningTime = runningTime * 60.0;

                performanceDataCheck(chartDatum.getYear(), runningTime, output);
                paintingBarChart(chartDatum.getYear(), NONE);

                break;
            case MONTH:
                chartDatum.setMonth(12 - viewFlipper.getDisplayedChild());
                flipperBarChartIndex = chartDatum.getMonth();
                chart[chartDatum.getMonth()].removeAllViews();
                getMonthlyData();
                for (int j = 0; j < 31; j++) {
                    runningTime += chartMonthRunningArray[j];
                    output += chartMonthOutputArray[j];
                }

                runningTime = runningTime * 60.0;

                performanceDataCheck(chartDatum.getMonth(), runningTime, output);
                paintingBarChart(chartDatum.getMonth(), NONE);

                break;
            case DAY:
                chartDatum.setDay(31 - viewFlipper.getDisplayedChild());
                flipperBarChartIndex = chartDatum.getDay();
                chart[chartDatum.getDay()].removeAllViews();
                getDailyData();
                for (int j = 0; j < 24; j++) {
                    runningTime += chartDayRunningArray[j];
                    output += chartDayOutputArray[j];
                }

                if (isDemoPump)
                    runningTime = runningTime * 60.0;

                performanceDataCheck(chartDatum.getDay(), runningTime, output);
                paintingBarChart(chartDatum.getDay(), NONE);
                break;
            case HOUR:
                chartDatum.setHour(23 - viewFlipper.getDisplayedChild());
                chart[chartDatum.getHour()].removeAllViews();

                if (parameterType == ParameterType.ANALOG_INPUT_1) {
                    // The spinner on classes 3 and 4 has no pressure entry, so these three
                    // parameters sit one position below their enum ordinal; ANALOG_INPUT_2 has
                    // ordinal 6 and spinner position 5.
                    spinnerParameters[chartDatum.getHour()].setSelection(parameterType.ordinal() - 1);
                } else if (parameterType == ParameterType.ANALOG_INPUT_2) {
                    spinnerParameters[chartDatum.getHour()].setSelection(parameterType.ordinal() - 1);
                } else if (parameterType == ParameterType.DIFFERENTIAL_VALUE) {
                    spinnerParameters[chartDatum.getHour()].setSelection(parameterType.ordinal() - 1);
                } else {
                    spinnerParameters[chartDatum.getHour()].setSelection(parameterType.ordinal());
                }
                new refreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                throw new AssertionError();
        }
    }

    /*Right Arrow shows next View-flipper */
    public void arrowRight() {
        // Right means a later date, which is the previous flipper child because pages were added
        // latest first. The page moves only when its right arrow is visible, but flipper() runs
        // either way and reloads the shown page. Afterwards the arrow is hidden at these limits:
        // the current year; December of a past year or the current month of this year; today or
        // the monthofDay limit; the current hour today, or hour 23 on other days.
        viewFlipper.setInAnimation(animationEngine.inFromRightAnimation());
        viewFlipper.setOutAnimation(animationEngine.outToLeftAnimation());
        switch (periodType) {
            case YEAR:
                if (arrowRight[chartDatum.getYear()].getVisibility() == View.VISIBLE) {
                    chart[chartDatum.getYear()].setVisibility(View.GONE);
                    viewFlipper.showPrevious();
                }
                break;
            case MONTH:
                if (arrowRight[chartDatum.getMonth()].getVisibility() == View.VISIBLE) {
                    chart[chartDatum.getMonth()].setVisibility(View.GONE);
                    viewFlipper.showPrevious();
                }
                break;
            case DAY:
                if (arrowRight[chartDatum.getDay()].getVisibility() == View.VISIBLE) {
                    chart[chartDatum.getDay()].setVisibility(View.GONE);
                    viewFlipper.showPrevious();
                }
                break;
            case HOUR:
                if (arrowRight[chartDatum.getHour()].getVisibility() == View.VISIBLE) {
                    chart[chartDatum.getHour()].setVisibility(View.GONE);
                    viewFlipper.showPrevious();
                }
                break;
            default:
                throw new AssertionError();
        }
        flipper();

        switch (periodType) {
            case YEAR:
                if (chartDatum.getYear() + 2010 >= currentYear) {
                    arrowRight[chartDatum.getYear()].setVisibility(View.INVISIBLE);
                }
                break;
            case MONTH:
                if (chartDatum.getYear() + 2010 < currentYear) {

                    if (chartDatum.getMonth() >= 12)
                        arrowRight[chartDatum.getMonth()].setVisibility(View.INVISIBLE);
                } else {
                    if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() < currentMonth) {

                        if (chartDatum.getMonth() >= 12)
                            arrowRight[chartDatum.getMonth()].setVisibility(View.INVISIBLE);
                    } else {
                        if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() == currentMonth)
                            arrowRight[chartDatum.getMonth()].setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case DAY:

                if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() == currentMonth) {
                    if (chartDatum.getDay() >= currentDay)
                        arrowRight[chartDatum.getDay()].setVisibility(View.INVISIBLE);
                }
                if (chartDatum.getDay() >= SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth()))
                    arrowRight[chartDatum.getDay()].setVisibility(View.INVISIBLE);
                break;
            case HOUR:

                if (chartDatum.getYear() + 2010 == currentYear && chartDatum.getMonth() == currentMonth
                        && chartDatum.getDay() == currentDay) {
                    if (chartDatum.getHour() >= currentHour)
                        arrowRight[chartDatum.getHour()].setVisibility(View.INVISIBLE);
                } else {
                    if (chartDatum.getHour() >= 23)
                        arrowRight[chartDatum.getHour()].setVisibility(View.INVISIBLE);
                }
                break;
            default:
                throw new AssertionError();
        }
    }

    /*Left Arrow shows the Previous View-Flipper*/
    public void arrowLeft() {

        // Mirror of arrowRight: an earlier date is the next child. The left arrow is hidden on
        // year offset 1 (2011), month 1, day 1 and hour 0.
        viewFlipper.setInAnimation(animationEngine.inFromLeftAnimation());
        viewFlipper.setOutAnimation(animationEngine.outToRightAnimation());
        switch (periodType) {
            case YEAR:
                if (arrowLeft[chartDatum.getYear()].getVisibility() == View.VISIBLE) {
                    chart[chartDatum.getYear()].setVisibility(View.GONE);
                    viewFlipper.showNext();
                }
                break;
            case MONTH:
                if (arrowLeft[chartDatum.getMonth()].getVisibility() == View.VISIBLE) {
                    chart[chartDatum.getMonth()].setVisibility(View.GONE);
                    viewFlipper.showNext();
                }
                break;
            case DAY:
                if (arrowLeft[chartDatum.getDay()].getVisibility() == View.VISIBLE) {
                    chart[chartDatum.getDay()].setVisibility(View.GONE);
                    viewFlipper.showNext();
                }
                break;
            case HOUR:
                if (arrowLeft[chartDatum.getHour()].getVisibility() == View.VISIBLE) {
                    chart[chartDatum.getHour()].setVisibility(View.GONE);
                    viewFlipper.showNext();
                }
                break;
            default:
                throw new AssertionError();
        }
        flipper();

        switch (periodType) {
            case YEAR:

                if (chartDatum.getYear() <= 1) {
                    arrowLeft[chartDatum.getYear()].setVisibility(View.INVISIBLE);
                }
                break;

            case MONTH:

                if (chartDatum.getMonth() <= 1)
                    arrowLeft[chartDatum.getMonth()].setVisibility(View.INVISIBLE);
                break;

            case DAY:

                if (chartDatum.getDay() <= 1) {
                    arrowLeft[chartDatum.getDay()].setVisibility(View.INVISIBLE);
                }
                break;
            case HOUR:

                if (chartDatum.getHour() <= 0) {
                    arrowLeft[chartDatum.getHour()].setVisibility(View.INVISIBLE);
                }
                break;
            default:
                throw new AssertionError();
        }
    }

    /*OnClick-Listener Year , Month, Day, Hour switches between charts*/
    private final View.OnClickListener dateButtonOnClickListener = new View.OnClickListener() {

        // A ToggleButton flips its own state before this runs, so all four are cleared and the
        // clicked one is checked again; exactly one period stays selected even on a repeat tap,
        // which reloads that period. periodType is set before the task starts because the task and
        // the painting code read it.
        @Override
        public void onClick(View v) {
            buttonYearToggleButton.setChecked(false);
            buttonMonthToggleButton.setChecked(false);
            buttonDayToggleButton.setChecked(false);
            buttonHourToggleButton.setChecked(false);

            switch (v.getId()) {
                case R.id.buttonYear:
                    buttonYearToggleButton.setChecked(true);
                    periodType = PeriodType.YEAR;
                    new YearTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.buttonMonth:
                    buttonMonthToggleButton.setChecked(true);
                    periodType = PeriodType.MONTH;
                    new MonthTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.buttonDay:
                    buttonDayToggleButton.setChecked(true);
                    periodType = PeriodType.DAY;
                    new DayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.buttonHour:
                    buttonHourToggleButton.setChecked(true);
                    periodType = PeriodType.HOUR;
                    new HourTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }
    };

    /*Enums that implement the different types*/
    private enum PeriodType {HOUR, DAY, MONTH, YEAR}

    private enum PerformanceType {RUNNING_TIME, OUTPUT_WATER}

    /**
     * Order matters: hourlyChart selects spinner position FLOW.ordinal(), and flipper() derives
     * spinner positions from these ordinals.
     */
    private enum ParameterType {FLOW, SPEED, VOLTAGE, CURRENT, PRESSURE, ANALOG_INPUT_1, ANALOG_INPUT_2, DIFFERENTIAL_VALUE}
}
