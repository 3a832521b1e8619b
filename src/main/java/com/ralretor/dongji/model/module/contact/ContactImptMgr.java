/*
 * Imports contact records into the Android contacts provider from an xlsx or xls sheet (Apache
 * POI, with JXL as the xls fallback), a CSV file or a list of CloudContact objects, and opens vcf
 * files in an external viewer. A single shared instance holds the activity, the parsed POI
 * workbook and sheet, the progress dialog, the row total and the listener. Callers must call
 * getInstance(activity) first. Each start method checks or parses its input, calls showDlg, and
 * then starts a worker thread that passes every row to insertContactData. The workers post
 * progress, finish or error messages to pbHandler, which updates the dialog, shows toasts and
 * notifies the listener. The three handlers are created without an explicit looper, so they
 * deliver on the looper of the thread that initializes this class.
 */
package com.ralretor.dongji.model.module.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import androidx.core.content.FileProvider;

import com.csvreader.CsvReader;
import com.ralretor.dongji.model.ArrayParseTool;
import com.ralretor.dongji.model.bean.vo.cloud.CloudContact;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jxl.WorkbookSettings;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 导入通讯录
 */
public class ContactImptMgr {
    //region 单一实例
    private static ContactImptMgr instance = new ContactImptMgr();
    //endregion

    //region Fields
    private Activity activity;
    /**
     * Filled by the POI parse threads in startImportXlsx and startImportXls. startImptXlsxContacts
     * reads it later to build its formula evaluator, so it must be set before handlerParseComplete
     * fires.
     */
    private Workbook workbook;
    /**
     * The first sheet of the POI workbook, shared by the xlsx and xls paths. A second import
     * started before the first worker finishes replaces it underneath that worker.
     */
    private Sheet sheet;
    /**
     * These three codes select the pbHandler branch. For the progress code, arg1 is the 1-based
     * count of rows handled and obj is that row's name.
     */
    private final int MSG_WHAT_PROGRESSING = 0x2711;
    private final int MSG_WHAT_FINISH = 0x2712;
    private final int MSG_WHAT_ERROR = 0x2713;
    /**
     * Progress dialog built by showDlg. The progress and finish branches of pbHandler use it
     * without a null check, which holds because every path that sends those codes calls showDlg
     * first.
     */
    private OperaProgDlg dlg;
    /**
     * Maximum value for the progress dialog. It is set from the row count or list size just before
     * showDlg reads it.
     */
    private int maxValue;
    /**
     * Called with onSuccess only from the finish branch. It stays on the shared instance for later
     * imports until it is replaced.
     */
    private ImportListener importListener;
    //endregion

    //region Handlers
    /**
     * 解析完成之后，关闭解析提示并开始导入
     */
    private Handler handlerParseComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reached only after a POI parse thread has assigned workbook and sheet. Closing the
            // parsing dialog first keeps it from overlapping the progress dialog that
            // startImptXlsxContacts opens.
            ProgressDlg.getInstance().dismiss();
            startImptXlsxContacts();
        }
    };

    /**
     *  POI 解析 xls 失败时，改用 JXL 方式导入
     */
    private Handler handlerByJxl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressDlg.getInstance().dismiss();
            // Both dialogs are closed because this can run while the parsing dialog of
            // startImportXls is still showing.
            if (dlg != null) {
                dlg.dismiss();
            }
            // The file path travels in obj from startImportXls. A message without it only closes
            // the dialogs.
            if (msg.obj == null) {
                return;
            }
            String curFilePath = String.valueOf(msg.obj);
            // JXL opens the file on this handler's thread; imptByJxlWay then starts its own worker
            // for the inserts.
            imptByJxlWay(curFilePath);
        }
    };

    /**
     * 显示导入进度
     */
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_PROGRESSING) {
                // 1-based: after the third row has been handled, arg1 is 3, which matches a dialog
                // maximum of maxValue.
                int progress = msg.arg1;

                String name = (String) msg.obj;
                // The name is null for rows where no name cell was read, such as JXL sheets with
                // no columns, so the dialog receives an empty string instead.
                if (name == null) {
                    name = "";
                }
                dlg.setProgress(progress, name);
            } else if (msg.what == MSG_WHAT_FINISH) {
                // The listener runs before the toast and before the dialog closes, on the same
                // thread as this handler.
                if (importListener != null) {
                    importListener.onSuccess();
                }

                Toaster.show(activity, "已导入至通讯录");
                dlg.dismiss();
            } else if (msg.what == MSG_WHAT_ERROR) {
                // The error branch is shared by parse failures and by exceptions in any worker
                // loop. Either the parsing dialog or the progress dialog may be open, so both are
                // closed and dlg is null-checked.
                Toaster.show(activity, "格式有误，或数据不存在");
                ProgressDlg.getInstance().dismiss();
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        }
    };
    //endregion

    /**
     *  单一实例
     * @param activity 上下文
     * @return 本对象
     */
    public static ContactImptMgr getInstance(Activity activity){
        // The activity is replaced on every call. An import that is still running uses the latest
        // caller's activity for its toasts, dialogs and ContentResolver.
        instance.activity = activity;
        return instance;
    }

    /**
     * 通过Apache POI的方式：开始解析xlsx文件
     * @param curFilePath 文件地址
     */
    public void startImportXlsx(final String curFilePath){
        // This parsing dialog stays up until handlerParseComplete or the error branch of pbHandler
        // dismisses it.
        ProgressDlg.getInstance().show(activity, "正在解析xlsx文件...", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening and parsing the whole workbook happens on this background thread,
                    // off the caller's thread.
                    File filePath = new File(curFilePath);
                    FileInputStream fileInput = new FileInputStream(filePath);
                    workbook = new XSSFWorkbook(fileInput);
                    // Only the first sheet is ever imported; any other sheets are ignored.
                    sheet = (XSSFSheet) workbook.getSheetAt(0);
                    // Hands control back to the handler's thread, where startImptXlsxContacts
                    // reads the fields set here.
                    handlerParseComplete.sendEmptyMessage(0);
                } catch(Exception e) {
                    e.printStackTrace();
                    // The xlsx path has no fallback reader. Any open or parse failure goes
                    // straight to the format-error toast.
                    Message message = pbHandler.obtainMessage();
                    message.what = MSG_WHAT_ERROR;
                    pbHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 通过Apache POI的方式，获取索引值cell格子内容
     * @param row 行
     * @param c 列索引
     * @param evaluator 计算对象
     * @return 格子内容
     */
    private String getCellAsString(Row row, int c, FormulaEvaluator evaluator) {
        // Starts as the empty string and is returned unchanged for blank cells and whenever an
        // exception is caught below. Every branch assigns a non-null string, so the result is
        // never null.
        String value = "";
        try {
            Cell cell = row.getCell(c);
            CellValue cellValue = evaluator.evaluate(cell);
            // Formula cells are evaluated first, so the switch sees the type of the computed
            // result.
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    value = ""+cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    // Date-formatted numbers are rendered as day/month/two-digit year.
                    if(HSSFDateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter =
                                new SimpleDateFormat("dd/MM/yy");
                        value = formatter.format(HSSFDateUtil.getJavaDate(date));
                    } else {
                        // Plain numbers use Double.toString: 42 becomes "42.0", and the 11-digit
                        // 12345678901 becomes "1.2345678901E10".
                        value = ""+numericValue;
                        // Only exponent 10, meaning integers from 10^10 up to just under 10^11, is
                        // rewritten. A 10-digit value such as 1234567890 stays as "1.23456789E9".
                        if(value.endsWith("E10") || value.endsWith("e10")){
                            DecimalFormat df = new DecimalFormat("#");
                            // The pattern "#" prints the stored cell number with no grouping and
                            // no fraction digits, so 1.2345678901E10 becomes "12345678901".
                            value = df.format(cell.getNumericCellValue());
                        }
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = ""+cellValue.getStringValue();
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    try {
                        // Date results are built as year-month-day without zero padding, so the
                        // fifth day of March ends in "-3-5".
                        if (HSSFDateUtil.isCellDateFormatted(cell)) {
                            Date dateValue = cell.getDateCellValue();
                            int year = dateValue.getYear() + 1900;
                            int month = dateValue.getMonth() + 1;
                            int day = dateValue.getDate();
                            value = year + "-" + month + "-" + day;
                        } else {
                            double value2 = cell.getNumericCellValue();
                            value = String.valueOf(value2);
                        }
                    } catch (IllegalStateException e) {
                        // POI throws IllegalStateException when a numeric or date read hits a text
                        // result. The cell's rich text is used instead.
                        String value2 = String.valueOf(cell.getRichStringCellValue());
                        value = value2;
                    }
                    break;
                case Cell.CELL_TYPE_BLANK:
                    break;
                case Cell.CELL_TYPE_ERROR:
                    // For error cells, the POI error code byte is turned into its decimal string.
                    value = ""+cellValue.getErrorValue();
                    break;
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     *  通过POI方式导入 xls文件
     * @param curFilePath 文件地址
     */
    public void startImportXls(final String curFilePath) {
        // Same flow as the xlsx path, except that a failure here falls back to JXL instead of
        // reporting an error.
        ProgressDlg.getInstance().show(activity, "正在解析xls文件...", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File filePath = new File(curFilePath);
                    FileInputStream fileInput = new FileInputStream(filePath);
                    // HSSFWorkbook reads only the binary xls format. Other content throws and ends
                    // up in the catch below.
                    workbook = new HSSFWorkbook(fileInput);
                    sheet = workbook.getSheetAt(0);
                    handlerParseComplete.sendEmptyMessage(0);
                } catch(Exception e) {
                    e.printStackTrace();
                    // Any POI failure passes the file path to handlerByJxl so the same file is
                    // retried with JXL, not rejected.
                    Message message = handlerByJxl.obtainMessage();
                    message.obj = curFilePath;
                    handlerByJxl.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 通过JXL的方式导入xls文件
     * @param curFilePath 文件地址
     */
    private void imptByJxlWay(final String curFilePath) {
        File excelFile = new File(curFilePath);
        try {
            WorkbookSettings ws = new WorkbookSettings();
            // Text in the workbook is decoded as GBK.
            ws.setEncoding("GBK");
            final jxl.Workbook workbook = jxl.Workbook.getWorkbook(excelFile, ws);
            jxl.Sheet sheet = workbook.getSheet(0);
            int rowCount = sheet.getRows();
            sheet.getColumns();
            // An empty sheet gets the format toast and never opens a progress dialog, so no worker
            // starts.
            if (rowCount < 1){
                Toaster.show(activity, "格式有误，或数据不存在");
                return ;
            }
            // The JXL row count becomes the dialog maximum; the worker reports i + 1 up to this
            // same value.
            maxValue = rowCount;
            showDlg();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker rereads sheet 0 from the workbook it is given; the local sheet
                    // above only sizes the dialog.
                    importContactXls(workbook);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(activity, "格式有误，或数据不存在");
        }
    }

    /**
     * A new dialog is built for each import, using the current maxValue as its maximum.
     */
    private void showDlg() {
        dlg = OperaProgDlg.getInstance(activity);
        dlg.buildProDlg(maxValue, null, 1,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // When the dialog is dismissed, all queued messages on the three handlers
                        // are dropped, so late progress, finish or error messages are not
                        // delivered. A worker thread that is still running keeps inserting rows.
                        handlerByJxl.removeCallbacksAndMessages(null);
                        pbHandler.removeCallbacksAndMessages(null);
                        handlerParseComplete.removeCallbacksAndMessages(null);
                    }
                });
        dlg.show();
    }

    /**
     * 导入监听
     * @param importListener 接口回调
     * @return  本对象
     */
    public ContactImptMgr setImportListener(ImportListener importListener) {
        // Returns the shared instance so it can be chained after getInstance. The listener
        // persists for later imports.
        this.importListener = importListener;
        return instance;
    }

    /**
     * 导入Xls文件
     * @param workbook 通过JXL获取的可操作对象
     */
    private void importContactXls(jxl.Workbook workbook) {
        if(workbook == null){
            Message message = pbHandler.obtainMessage();
            message.what = MSG_WHAT_ERROR;
            pbHandler.sendMessage(message);
        }
        try {
            jxl.Sheet sheet = workbook.getSheet(0);
            int rowCount = sheet.getRows();
            // The column count applies to the whole sheet, not to each row, so every row reads the
            // same leading columns. With 3 columns, only name, mobile and home phone are read;
            // with more than 7, columns past index 6 are ignored.
            int columnCount = sheet.getColumns();
            // Row 0 gets no special treatment. A header row is imported like data unless its first
            // cell is empty.
            for (int i = 0; i < rowCount; i++) {
                String name = null;
                String phones = null;
                String homePhones = null;
                String emails = null;
                String addresses = null;
                String companies = null;
                String posts = null;
                // With zero columns no branch matches, so every field stays null and
                // insertContactData skips the row.
                if (columnCount == 1){
                    jxl.Cell cell3 = sheet.getCell(0, i);
                    if(cell3 != null){
                        name = cell3.getContents();
                    }
                }else if(columnCount == 2){
                    jxl.Cell cell3 = sheet.getCell(0, i);
                    if(cell3 != null){
                        name = cell3.getContents();
                    }

                    jxl.Cell cell4 = sheet.getCell(1, i);
                    if(cell4 != null){
                        phones = cell4.getContents();
                    }
                } else if (columnCount == 3){
                    jxl.Cell cell3 = sheet.getCell(0, i);
                    if(cell3 != null){
                        name = cell3.getContents();
                    }

                    jxl.Cell cell4 = sheet.getCell(1, i);
                    if(cell4 != null){
                        phones = cell4.getContents();
                    }

                    jxl.Cell cell5 = sheet.getCell(2, i);
                    if(cell5 != null){
                        homePhones = cell5.getContents();
                    }
                }else if (columnCount == 4){
                    jxl.Cell cell3 = sheet.getCell(0, i);
                    if(cell3 != null){
                        name = cell3.getContents();
                    }

                    jxl.Cell cell4 = sheet.getCell(1, i);
                    if(cell4 != null){
                        phones = cell4.getContents();
                    }

                    jxl.Cell cell5 = sheet.getCell(2, i);
                    if(cell5 != null){
                        homePhones = cell5.getContents();
                    }

                    jxl.Cell cell6 = sheet.getCell(3, i);
                    if(cell6 != null){
                        emails = cell6.getContents();
                    }
                } else if (columnCount == 5){
                    jxl.Cell cell3 = sheet.getCell(0, i);
                    if(cell3 != null){
                        name = cell3.getContents();
                    }

                    jxl.Cell cell4 = sheet.getCell(1, i);
                    if(cell4 != null){
                        phones = cell4.getContents();
                    }

                    jxl.Cell cell5 = sheet.getCell(2, i);
                    if(cell5 != null){
                        homePhones = cell5.getContents();
                    }

                    jxl.Cell cell6 = sheet.getCell(3, i);
                    if(cell6 != null){
                        emails = cell6.getContents();
                    }

                    jxl.Cell cell7 = sheet.getCell(4, i);
                    if(cell7 != null){
                        addresses = cell7.getContents();
                    }
                } else if(columnCount == 6){
                    jxl.Cell cell3 = sheet.getCell(0, i);
                    if(cell3 != null){
                        name = cell3.getContents();
                    }

                    jxl.Cell cell4 = sheet.getCell(1, i);
                    if(cell4 != null){
                        phones = cell4.getContents();
                    }

                    jxl.Cell cell5 = sheet.getCell(2, i);
                    if(cell5 != null){
                        homePhones = cell5.getContents();
                    }

                    jxl.Cell cell6 = sheet.getCell(3, i);
                    if(cell6 != null){
                        emails = cell6.getContents();
                    }

                    jxl.Cell cell7 = sheet.getCell(4, i);
                    if(cell7 != null){
                        addresses = cell7.getContents();
                    }

                    jxl.Cell cell8 = sheet.getCell(5, i);
                    if(cell8 != null){
                        companies = cell8.getContents();
                    }
                }else if(columnCount >= 7){
                    jxl.Cell cell3 = sheet.getCell(0, i);
                    if(cell3 != null){
                        name = cell3.getContents();
                    }

                    jxl.Cell cell4 = sheet.getCell(1, i);
                    if(cell4 != null){
                        phones = cell4.getContents();
                    }

                    jxl.Cell cell5 = sheet.getCell(2, i);
                    if(cell5 != null){
                        homePhones = cell5.getContents();
                    }

                    jxl.Cell cell6 = sheet.getCell(3, i);
                    if(cell6 != null){
                        emails = cell6.getContents();
                    }

                    jxl.Cell cell7 = sheet.getCell(4, i);
                    if(cell7 != null){
                        addresses = cell7.getContents();
                    }

                    jxl.Cell cell8 = sheet.getCell(5, i);
                    if(cell8 != null){
                        companies = cell8.getContents();
                    }

                    jxl.Cell cell9 = sheet.getCell(6, i);
                    if(cell9 != null){
                        posts = cell9.getContents();
                    }
                }
                // An exception from one row's batch ends the loop through the catch below. Rows
                // already inserted stay in the contacts provider.
                insertContactData(name, phones, homePhones, emails, addresses, companies, posts);

                Message msg = pbHandler.obtainMessage();
                // 1-based so that the final progress value equals rowCount, which showDlg set as
                // the maximum.
                msg.arg1 = i + 1;
                msg.obj = name;
                msg.what = MSG_WHAT_PROGRESSING;
                pbHandler.sendMessage(msg);
            }
            // Sent only after every row is handled; any earlier exception sends the error code
            // instead.
            Message msg = pbHandler.obtainMessage();
            msg.what = MSG_WHAT_FINISH;
            pbHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = pbHandler.obtainMessage();
            msg.what = MSG_WHAT_ERROR;
            pbHandler.sendMessage(msg);
        }
    }

    /**
     * 导入 Csv 文件
     * @param curFilePath 文件地址
     */
    public void startImportCsv(final String curFilePath) {
        // The CSV file is read on the caller's thread. Only the provider inserts run on the worker
        // thread.
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        try{
            // Fields are split on commas and decoded as UTF-8.
            CsvReader csvReader = new CsvReader(curFilePath, ',', Charset.forName("UTF-8"));
            //逐行读取记录
            ArrayList<String[]> list = new ArrayList<String[]>();
            // Every record is loaded into memory before any contact is inserted.
            while (csvReader.readRecord()) {
                list.add(csvReader.getValues());
            }
            csvReader.close();
            for (int i1 = 0; i1 < list.size(); i1++) {
                HashMap<String, String> item = new HashMap<String, String>();
                // Each record must have at least seven values. A shorter record throws an index
                // exception, and the catch below rejects the whole file with the format toast
                // before anything is inserted.
                item.put("name", list.get(i1)[0]);
                item.put("phoneNumbers", list.get(i1)[1]);
                item.put("homePhoneNumbers", list.get(i1)[2]);
                item.put("emails", list.get(i1)[3]);
                item.put("addresses",list.get(i1)[4]);
                item.put("organizCompanies",list.get(i1)[5]);
                item.put("organizPosts", list.get(i1)[6]);
                items.add(item);
            }
            // An empty file also gets the format toast and no dialog.
            if (items.size() < 1){
                Toaster.show(activity, "格式有误，或数据不存在");
                return ;
            }
            // The dialog maximum equals the record count, and the worker reports progress from 1
            // up to that count.
            maxValue = items.size();
            showDlg();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    importContactCsv(items);
                }
            }).start();
        } catch (Exception e){
            e.printStackTrace();
            Toaster.show(activity, "格式有误，或数据不存在");
        }
    }

    /**
     *  导入 CloudContact 云通讯录
     * @param contacts 通讯录列表
     */
    public void startImportCloudContacts(final ArrayList<CloudContact> contacts){
        try {
            // A null list and an empty list are both reported as bad input, and no dialog or
            // thread starts.
            if (contacts == null){
                Toaster.show(activity, "格式有误，或数据不存在");
                return ;
            }
            if (contacts.size() < 1){
                Toaster.show(activity, "格式有误，或数据不存在");
                return ;
            }
            // The dialog maximum is the list size; each CloudContact becomes one row for
            // insertContactData.
            maxValue = contacts.size();
            showDlg();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    importCloudContact(contacts);
                }
            }).start();
        } catch (Exception e){
            e.printStackTrace();
            Toaster.show(activity, "格式有误，或数据不存在");
        }
    }

    /**
     *  通过Csv 导入通讯录
     * @param contacts 通讯录列表
     */
    private void importContactCsv(ArrayList<HashMap<String, String>> contacts) {
        int rowCount = contacts.size();
        try {
            for (int i = 0; i < rowCount; i++) {
                HashMap<String, String> map = contacts.get(i);
                String name = map.get("name");
                String phones = map.get("phoneNumbers");
                String homePhones = map.get("homePhoneNumbers");
                String emails = map.get("emails");
                String addresses = map.get("addresses");
                String companies = map.get("organizCompanies");
                String posts = map.get("organizPosts");

                // Missing values become empty strings. An empty name makes insertContactData skip
                // the row, but progress is still reported for it.
                if (name == null){ name = ""; }
                if (phones == null){ phones = ""; }
                if (homePhones == null){ homePhones = ""; }
                if (emails == null){ emails = ""; }
                if (addresses == null){ addresses = ""; }
                if (companies == null){ companies = ""; }
                if (posts == null) {posts = "";}
                // Goes to the private string overload, which strips semicolons from company and
                // post and splits the other fields into lists.
                insertContactData(name, phones, homePhones, emails, addresses, companies, posts);

                Message msg = pbHandler.obtainMessage();
                msg.arg1 = i + 1;
                msg.obj = name;
                msg.what = MSG_WHAT_PROGRESSING;
                pbHandler.sendMessage(msg);
            }
            Message msg = pbHandler.obtainMessage();
            msg.what = MSG_WHAT_FINISH;
            pbHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = pbHandler.obtainMessage();
            msg.what = MSG_WHAT_ERROR;
            pbHandler.sendMessage(msg);
        }
    }

    /**
     *  导入 CloudContact 通讯录Model
     * @param cloudContacts 通讯录列表
     */
    private void importCloudContact(ArrayList<CloudContact> cloudContacts) {
        int rowCount = cloudContacts.size();
        try {
            for (int i = 0; i < rowCount; i++) {
                CloudContact contact = cloudContacts.get(i);
                String name = contact.getContactName();
                String phones = contact.getContactPhones();
                String homePhones = contact.getContactHomePhones();
                String emails = contact.getContactEmails();
                String addresses = contact.getContactAddresses();
                String companies = contact.getContactOrganizs();
                String posts = contact.getContactOrganizPosts();

                // Null getters are turned into empty strings the same way as in the CSV path, so
                // rows without a name are skipped.
                if (name == null){ name = ""; }
                if (phones == null){ phones = ""; }
                if (homePhones == null){ homePhones = ""; }
                if (emails == null){ emails = ""; }
                if (addresses == null){ addresses = ""; }
                if (companies == null){ companies = ""; }
                if (posts == null) {posts = "";}
                // Progress is sent after each contact whether or not it was inserted, so the
                // dialog always reaches rowCount.
                insertContactData(name, phones, homePhones, emails, addresses, companies, posts);

                Message msg = pbHandler.obtainMessage();
                msg.arg1 = i + 1;
                msg.obj = name;
                msg.what = MSG_WHAT_PROGRESSING;
                pbHandler.sendMessage(msg);
            }
            Message msg = pbHandler.obtainMessage();
            msg.what = MSG_WHAT_FINISH;
            pbHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = pbHandler.obtainMessage();
            msg.what = MSG_WHAT_ERROR;
            pbHandler.sendMessage(msg);
        }
    }

    /**
     * 导入 Vcf 文件
     * @param curFilePath 文件地址
     */
    public void startImportVcf(String curFilePath) {
        // A null path returns without a toast.
        if (curFilePath == null) {return;}
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(curFilePath);
            // 7.0增加权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority string must match a FileProvider declared for this app, and the
                // file must lie under one of its configured paths, or this call throws.
                Uri contentUri = FileProvider.getUriForFile(activity,
                        "com.ralretor.dongji.fileprovider", file);
                intent.setDataAndType(contentUri, "text/x-vcard");
            } else {
                Uri uri = Uri.fromFile(file);
                // Older releases accept the raw file Uri. NEW_TASK lets the viewer start in its
                // own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "text/x-vcard");
            }
            // Any exception, including having no activity that handles text/x-vcard, is reported
            // by the toast below.
            activity.startActivity(intent);
        } catch (Exception e) {
            Toaster.show(activity, "手机暂未安装vcf阅读器");
        }
    }

    /**
     *  根据传入的列表，创建联系人
     * @param name 名称
     * @param phones 电话列表
     * @param homePhones 家庭电话列表
     * @param emails  电子邮箱
     * @param addresses 通讯地址
     * @param companies 公司
     * @param posts 职务
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    public void insertContactData(String name, ArrayList<String> phones,
                                  ArrayList<String> homePhones,
                                  ArrayList<String> emails,
                                  ArrayList<String> addresses,
                                  ArrayList<String> companies,
                                  ArrayList<String> posts)
            throws RemoteException, OperationApplicationException {

        // A null or empty name inserts nothing; the method returns after a 5 ms pause.
        if (name == null || name.length() <= 0) {
            try {
                Thread.currentThread().sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }
        // Each list is reduced to one string by ArrayParseTool.parseStringArr. The results fill
        // the single Organization row added at the end.
        String company = ArrayParseTool.parseStringArr(companies);
        String post = ArrayParseTool.parseStringArr(posts);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // This index is 0, the position of the RawContacts insert in ops. Every Data insert below
        // refers back to it, so the batch fills RAW_CONTACT_ID with the id of the new raw contact.
        int rawContactIndex = ops.size();
        // Null account type and account name create the raw contact without any sync account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());

        //name
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());

        //手机号码
        if(phones != null){
            // One Data row is added per number, typed as mobile, with the number itself also
            // stored as the label.
            for (String phone : phones) {
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                        .withValue(Data.MIMETYPE,
                                Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, phone)
                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                        .withValue(Phone.LABEL, phone).build());
            }
        }
        //家庭电话
        if (homePhones != null){
            // Home numbers use the same Phone mimetype as mobiles; only TYPE_HOME tells them
            // apart.
            for (String homePhone : homePhones) {
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                        .withValue(Data.MIMETYPE,
                                Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, homePhone)
                        .withValue(Phone.TYPE, Phone.TYPE_HOME)
                        .withValue(Phone.LABEL, homePhone).build());
            }
        }

        //email
        if (emails != null){
            // Each email becomes its own Data row, typed as work.
            for(String email : emails) {
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID,
                                rawContactIndex)
                        .withValue(Data.MIMETYPE,
                                Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.DATA, email)
                        .withValue(Email.TYPE, Email.TYPE_WORK).build());
            }
        }

        //地址
        if(addresses != null){
            // Each address is stored only as a formatted address, typed as work, with no separate
            // street or city fields.
            for( String address: addresses){
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID,
                                rawContactIndex)
                        .withValue(Data.MIMETYPE,
                                StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(StructuredPostal.FORMATTED_ADDRESS, address)
                        .withValue(StructuredPostal.TYPE,
                                StructuredPostal.TYPE_WORK).build());
            }
        }

        //公司
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID,
                        rawContactIndex)
                .withValue(Data.MIMETYPE,
                        Organization.CONTENT_ITEM_TYPE)
                .withValue(Organization.COMPANY, company)
                .withValue(Organization.TITLE, post)
                .withValue(Organization.TYPE,
                        Organization.TYPE_OTHER).build());

        //调用插入命令
        activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /**
     *  根据传入，创建通讯录
     * @param name 姓名
     * @param phone 电话
     * @param homePhone 家庭电话
     * @param email 邮箱
     * @param address 地址
     * @param organizCompany 公司
     * @param organizPost 职务
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    private void insertContactData(String name, String phone,
                                   String homePhone, String email,
                                   String address, String organizCompany,
                                   String organizPost)
            throws RemoteException, OperationApplicationException {

        // Both ASCII and full-width semicolons are removed from company and post, so "A;B" becomes
        // "AB".
        if(organizCompany != null){
            organizCompany = organizCompany.replace(";", "").replace("；", "");
            if(organizCompany.length() == 0){ organizCompany = ""; }
        }
        if(organizPost != null){
            organizPost = organizPost.replace(";", "").replace("；", "");
            if(organizPost.length() == 0){ organizPost = ""; }
        }

        // The name is checked after the organization cleanup. A null or empty name returns after a
        // 5 ms pause without inserting.
        if (name == null || name.length() <= 0) {
            try {
                Thread.currentThread().sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // As in the list overload, index 0 is the RawContacts insert that every Data row refers
        // back to.
        int rawContactIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        //name
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        //手机号码
        ArrayList<String> phones = ArrayParseTool.parseString(phone);
        // The phone string is split by ArrayParseTool.parseString. A null result adds no mobile
        // rows.
        if(phones != null){
            for (String mobile : phones) {
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                        .withValue(Data.MIMETYPE,
                                Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, mobile)
                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                        .withValue(Phone.LABEL, mobile).build());
            }
        }
        //家庭电话
        ArrayList<String> homePhones = ArrayParseTool.parseString(homePhone);
        // Home numbers are split the same way and stored as Phone rows with TYPE_HOME.
        if (homePhones != null){
            for (String mobile : homePhones) {
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                        .withValue(Data.MIMETYPE,
                                Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, mobile)
                        .withValue(Phone.TYPE, Phone.TYPE_HOME)
                        .withValue(Phone.LABEL, mobile).build());
            }
        }
        //email
        ArrayList<String> emails = ArrayParseTool.parseString(email);
        // Emails come from the same split, one work-typed Data row each.
        if (emails != null){
            for(String item : emails) {
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID,
                                rawContactIndex)
                        .withValue(Data.MIMETYPE,
                                Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.DATA, item)
                        .withValue(Email.TYPE, Email.TYPE_WORK).build());
            }
        }
        //地址
        ArrayList<String> addresses = ArrayParseTool.parseString(address);
        // Addresses come from the same split, one formatted work address each.
        if(addresses != null){
            for( String item: addresses){
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID,
                                rawContactIndex)
                        .withValue(Data.MIMETYPE,
                                StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(StructuredPostal.FORMATTED_ADDRESS, item)
                        .withValue(StructuredPostal.TYPE,
                                StructuredPostal.TYPE_WORK).build());
            }
        }
        //公司
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID,
                        rawContactIndex)
                .withValue(Data.MIMETYPE,
                        Organization.CONTENT_ITEM_TYPE)
                .withValue(Organization.COMPANY, organizCompany)
                .withValue(Organization.TITLE, organizPost)
                .withValue(Organization.TYPE,
                        Organization.TYPE_OTHER).build());
        //调用插入命令
        activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }


    /**
     * Inserts one contact only when the name is non-empty. Unlike the private overload, company
     * and post are stored as given, without semicolon removal, and an empty name returns with no
     * pause. Batch failures are thrown to the caller.
     */
    public void insertQrContactData(String name, String phones,
                                    String homePhones, String emails,
                                    String addresses, String companies,
                                    String posts)
            throws RemoteException, OperationApplicationException {
        if (name != null && name.length() > 0) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            int rawContactIndex = ops.size();
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null).build());
            //name
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(Data.MIMETYPE,
                            StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, name).build());
            //手机号码
            ArrayList<String> phoneList = ArrayParseTool.parseString(phones);
            // Each string field is split by ArrayParseTool.parseString, and a null result adds no
            // rows of that kind.
            if(phoneList != null){
                for (String mobile : phoneList) {
                    ops.add(ContentProviderOperation
                            .newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                            .withValue(Data.MIMETYPE,
                                    Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, mobile)
                            .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                            .withValue(Phone.LABEL, mobile).build());
                }
            }

            //家庭电话
            ArrayList<String> hPhones = ArrayParseTool.parseString(homePhones);
            if(hPhones != null){
                for (String mobile : hPhones) {
                    ops.add(ContentProviderOperation
                            .newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                            .withValue(Data.MIMETYPE,
                                    Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, mobile)
                            .withValue(Phone.TYPE, Phone.TYPE_HOME)
                            .withValue(Phone.LABEL, mobile).build());
                }
            }

            //email
            ArrayList<String> emailList = ArrayParseTool.parseString(emails);
            if (emailList != null) {
                for(String item : emailList) {
                    ops.add(ContentProviderOperation
                            .newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID,
                                    rawContactIndex)
                            .withValue(Data.MIMETYPE,
                                    Email.CONTENT_ITEM_TYPE)
                            .withValue(Email.DATA, item)
                            .withValue(Email.TYPE, Email.TYPE_WORK).build());
                }
            }


            //地址
            ArrayList<String> addressList = ArrayParseTool.parseString(addresses);
            if(addressList != null){
                for( String item: addressList){
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID,
                                    rawContactIndex)
                            .withValue(Data.MIMETYPE,
                                    StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(StructuredPostal.FORMATTED_ADDRESS, item)
                            .withValue(StructuredPostal.TYPE,
                                    StructuredPostal.TYPE_WORK).build());
                }
            }

            //公司
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID,
                            rawContactIndex)
                    .withValue(Data.MIMETYPE,
                            Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, companies)
                    .withValue(Organization.TITLE, posts)
                    .withValue(Organization.TYPE,
                            Organization.TYPE_OTHER).build());
            //调用插入命令
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
    }

    /**
     *  导入通讯录 Xlsx 文件
     */
    private void startImptXlsxContacts(){
        // The count runs up to the last row index, including empty rows in between. The loop below
        // reads indices 0 to count-1, and row 0 is imported like any other row.
        final int rowsCount = this.sheet.getPhysicalNumberOfRows() < 1 ? 0 : this.sheet.getLastRowNum() + 1;
        // Reached from handlerParseComplete after the parsing dialog has closed. A sheet with no
        // physical rows gets the format toast instead of a progress dialog.
        if (rowsCount < 1){
            Toaster.show(activity, "格式有误，或数据不存在");
            return ;
        }
        // Because the count includes empty rows in between, progress always reaches this value,
        // even when many rows are skipped.
        maxValue = rowsCount;
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One evaluator is created per import on this worker thread and reused for every
                // cell of the workbook field.
                FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
                try {
                    for (int i = 0; i < rowsCount; i++) {
                        // A row that was never written comes back as null and is handled through
                        // the zero cell count below.
                        Row row = sheet.getRow(i);

                        String name = null;
                        String phones = null;
                        String homePhones = null;
                        String emails = null;
                        String addresses = null;
                        String companies = null;
                        String posts = null;
                        // The position of the last cell decides which fields are read, always from
                        // column 0 upward: 1 column gives the name only, 7 or more give all seven
                        // fields, and columns past index 6 are ignored. An empty row reads nothing.
                        int cellCount = row == null ? 0 : row.getLastCellNum();
                        // getLastCellNum is the last cell index plus one. A row with only its
                        // third cell filled still gives 3, so name and mobile are read as empty
                        // strings from the missing cells.
                        if (cellCount == 1){
                            name = getCellAsString(row, 0, evaluator);
                            if(name == null){ name = null;}
                        }else if(cellCount == 2){
                            name = getCellAsString(row, 0, evaluator);
                            if(name == null){ name = null;}
                            phones = getCellAsString(row, 1, evaluator);
                            if(phones == null){ phones = null;}
                        } else if (cellCount == 3){
                            name = getCellAsString(row, 0, evaluator);
                            if(name == null){ name = null;}
                            phones = getCellAsString(row, 1, evaluator);
                            if(phones == null){ phones = null;}
                            homePhones = getCellAsString(row, 2, evaluator);
                            if(homePhones == null){ homePhones = null;}
                        }else if (cellCount == 4){
                            name = getCellAsString(row, 0, evaluator);
                            if(name == null){ name = null;}
                            phones = getCellAsString(row, 1, evaluator);
                            if(phones == null){ phones = null;}
                            homePhones = getCellAsString(row, 2, evaluator);
                            if(homePhones == null){ homePhones = null;}
                            emails = getCellAsString(row, 3, evaluator);
                            if(emails == null){ emails = null;}
                        } else if (cellCount == 5){
                            name = getCellAsString(row, 0, evaluator);
                            if(name == null){ name = null;}
                            phones = getCellAsString(row, 1, evaluator);
                            if(phones == null){ phones = null;}
                            homePhones = getCellAsString(row, 2, evaluator);
                            if(homePhones == null){ homePhones = null;}
                            emails = getCellAsString(row, 3, evaluator);
                            if(emails == null){ emails = null;}
                            addresses = getCellAsString(row, 4, evaluator);
                            if(addresses == null){ addresses = null;}
                        } else if(cellCount == 6){
                            name = getCellAsString(row, 0, evaluator);
                            if(name == null){ name = null;}
                            phones = getCellAsString(row, 1, evaluator);
                            if(phones == null){ phones = null;}
                            homePhones = getCellAsString(row, 2, evaluator);
                            if(homePhones == null){ homePhones = null;}
                            emails = getCellAsString(row, 3, evaluator);
                            if(emails == null){ emails = null;}
                            addresses = getCellAsString(row, 4, evaluator);
                            if(addresses == null){ addresses = null;}
                            companies = getCellAsString(row, 5, evaluator);
                            if(companies == null){ companies = null;}
                        }else if(cellCount >= 7){
                            name = getCellAsString(row, 0, evaluator);
                            if(name == null){ name = null;}
                            phones = getCellAsString(row, 1, evaluator);
                            if(phones == null){ phones = null;}
                            homePhones = getCellAsString(row, 2, evaluator);
                            if(homePhones == null){ homePhones = null;}
                            emails = getCellAsString(row, 3, evaluator);
                            if(emails == null){ emails = null;}
                            addresses = getCellAsString(row, 4, evaluator);
                            if(addresses == null){ addresses = null;}
                            companies = getCellAsString(row, 5, evaluator);
                            if(companies == null){ companies = null;}
                            posts = getCellAsString(row, 6, evaluator);
                            if(posts == null){ posts = null;}
                        }
                        // Each row is a separate batch. An exception here skips the remaining rows
                        // through the catch below, and rows already inserted stay in the provider.
                        insertContactData(name, phones, homePhones, emails, addresses, companies, posts);
                        Message msg = pbHandler.obtainMessage();
                        // 1-based so that the last row reports rowsCount, which is the dialog
                        // maximum set by showDlg.
                        msg.arg1 = i + 1;
                        msg.obj = name;
                        msg.what = MSG_WHAT_PROGRESSING;
                        pbHandler.sendMessage(msg);
                    }
                    // Finish is posted only when the loop completes. The dialog's dismiss listener
                    // can still drop it if the dialog is closed first.
                    Message msg = pbHandler.obtainMessage();
                    msg.what = MSG_WHAT_FINISH;
                    pbHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = pbHandler.obtainMessage();
                    msg.what = MSG_WHAT_ERROR;
                    pbHandler.sendMessage(msg);
                }
            }
        }).start();

    }

}
