/*
 * Serves as one class whose behaviour is picked per instance by kind and by the object held in
 * target. As a Retrofit callback for JSON responses, onResponse and onFailure branch on kind to
 * fill one of six activity screens (stock list, profile save, member table, region table, voucher
 * history, voucher-upload spinner) or to show a message through SessionActivity.showMessage. The
 * other methods treat target as an InputStream to read unsigned bytes, big-endian shorts, whole
 * buffers and skips, as a ProfileInstallReceiver to log and record an install result, or as an
 * ArrayPool that lends the buffer for copying a stream into a file. Every method casts target
 * without a type check, so callers must pair kind and target and call only the methods that fit
 * that pair.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.example.waspointwifi.CheckStockActivity;
import com.example.waspointwifi.EditProfileActivity;
import com.example.waspointwifi.MemberActivity;
import com.example.waspointwifi.R;
import com.example.waspointwifi.RegionActivity;
import com.example.waspointwifi.RiwayatActivity;
import com.example.waspointwifi.UploadVoucherActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DispatchingCallback implements Callback<JsonObject> {
    // Selects which of the merged behaviours this instance provides.
    public final int kind;
    /**
     * Its runtime type follows from kind. It is an activity for the Retrofit callbacks, an
     * InputStream for the byte readers and an ArrayPool for encode().
     */
    public Object target;

    /**
     * The pair must agree: onResponse and onFailure cast target to the activity that kind selects,
     * so a mismatched target throws ClassCastException only when the callback runs.
     */
    public DispatchingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public DispatchingCallback(RelativeLayout relativeLayout, ImageView imageView) {
        this.kind = 9;
        this.target = imageView;
    }

    public short readUnsignedByte() throws IOException {
        // Only -1 marks end of stream. Any other value is 0..255 and fits in a short without sign
        // loss. At end of stream this throws EOFException instead of returning -1.
        int b = ((InputStream) this.target).read();
        if (b != -1) {
            return (short) b;
        }
        throw new EOFException();
    }

    // Reads two bytes, high byte first.
    public int readUnsignedShort() throws IOException {
        // Java evaluates the left operand first, so the first byte read becomes the high byte:
        // bytes 0x12 then 0x34 give 0x1234, which is 4660. If only one byte is left, the second
        // read throws EOFException.
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    /**
     * Fills buffer from index 0 until byteCount bytes are in or the stream ends, so one call may
     * span several short reads of the underlying stream; buffer must hold at least byteCount
     * bytes.
     */
    public int read(byte[] buffer, int byteCount) throws IOException {
        int total = 0;
        int count = 0;
        // count keeps the result of the last read, so after the loop it tells whether the stream
        // ended or the buffer simply filled.
        while (total < byteCount && (count = ((InputStream) this.target).read(buffer, total, byteCount - total)) != -1) {
            total += count;
        }
        // End of stream is an error only when nothing was read: asking for 10 bytes from a stream
        // with 4 left returns 4, and the next call throws. A byteCount of 0 returns 0 without
        // reading.
        if (total == 0 && count == -1) {
            throw new EOFException();
        }
        return total;
    }

    /**
     * Keeps skipping until byteCount bytes are gone or the stream ends, and returns how many were
     * really skipped.
     */
    public long skip(long byteCount) throws IOException {
        InputStream inputStream = (InputStream) this.target;
        // A negative request skips nothing and leaves the stream untouched.
        if (byteCount < 0) {
            return 0L;
        }
        long remaining = byteCount;
        while (remaining > 0) {
            long skip = inputStream.skip(remaining);
            // InputStream.skip may return 0 without being at the end, so one byte is read to tell
            // the cases apart: -1 stops the loop, anything else counts as one skipped byte.
            if (skip <= 0) {
                if (inputStream.read() == -1) {
                    break;
                }
                skip = 1;
            }
            remaining -= skip;
        }
        // Asking for 100 bytes from a stream holding 30 leaves remaining at 70, so 30 is returned.
        return byteCount - remaining;
    }

    /**
     * Only logs a fixed diagnostic tag; it reads and changes no state.
     */
    public void logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Turns resultCode into a readable name for the log and then hands the code to the receiver
     * held in target.
     */
    public void onResultReceived(int resultCode, Object data) {
        String resultName;
        switch (resultCode) {
            case 1:
                resultName = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultName = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultName = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultName = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultName = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultName = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultName = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultName = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resultName = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultName = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            // Codes without a name, such as 9, are still logged and recorded, with an empty
            // message.
            default:
                resultName = "";
                break;
        }
        // Codes 6, 7 and 8 log at error level and cast data to Throwable, so for those codes the
        // caller must pass a Throwable or null; data is not read for other codes.
        if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
            Log.d("ProfileInstaller", resultName);
        } else {
            Log.e("ProfileInstaller", resultName, (Throwable) data);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Each branch casts target to the activity that kind names and reads its fields directly.
        switch (this.kind) {
            case 0:
                CheckStockActivity checkStockActivity = (CheckStockActivity) this.target;
                JsonObject jsonObject = (JsonObject) response.body();
                // Shows stock only when a body arrived and its status is true; otherwise the
                // branch returns with the list unchanged and no message.
                if (jsonObject != null && jsonObject.get("status").getAsBoolean()) {
                    Iterable asJsonArray = jsonObject.getAsJsonArray("stocks");
                    // A body without a stocks array throws NullPointerException here instead of
                    // showing an empty list.
                    Intrinsics.checkNotNull(asJsonArray);
                    ArrayList arrayList = new ArrayList();
                    Iterator it = asJsonArray.iterator();
                    while (it.hasNext()) {
                        JsonObject jsonObject2 = ((JsonElement) it.next()).getAsJsonObject();
                        String asString = jsonObject2.get("wilayah").getAsString();
                        // Each element must be an object with a wilayah string and a stok int, and
                        // becomes one StockItem in array order.
                        arrayList.add(new StockItem(asString, jsonObject2.get("stok").getAsInt()));
                    }
                    RecyclerView recyclerView = checkStockActivity.recyclerView;
                    if (recyclerView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                        throw null;
                    }
                    // A fresh adapter replaces the whole list, so each response shows only its own
                    // stock rows.
                    recyclerView.setAdapter(new StockAdapter(arrayList));
                    return;
                }
                return;
            case 1:
                EditProfileActivity editProfileActivity = (EditProfileActivity) this.target;
                JsonObject jsonObject3 = (JsonObject) response.body();
                if (jsonObject3 != null) {
                    JsonElement statusElement = jsonObject3.get("status");
                    // A missing or false status falls through to the failure message below, as
                    // does a null body.
                    if (statusElement != null && statusElement.getAsBoolean()) {
                        SessionActivity.showMessage(editProfileActivity, 2, "Berhasil", "Profil berhasil disimpan", 8);
                        // The saved name and username come from the edit fields, not from the
                        // response; apply writes them in the background.
                        SharedPreferences.Editor edit = editProfileActivity.getSharedPreferences("app_session", Context.MODE_PRIVATE).edit();
                        EditText editText = editProfileActivity.edtNama;
                        if (editText != null) {
                            edit.putString("nama_lengkap", editText.getText().toString());
                            EditText editText2 = editProfileActivity.edtUsername;
                            if (editText2 != null) {
                                edit.putString("username", editText2.getText().toString());
                                edit.apply();
                                EditText editText3 = editProfileActivity.edtNama;
                                if (editText3 != null) {
                                    String obj = editText3.getText().toString();
                                    // fullName is updated first so the navigation header below
                                    // shows the same value.
                                    editProfileActivity.fullName = obj;
                                    TextView textView = null;
                                    NavigationView navigationView = editProfileActivity.navigationView;
                                    if (navigationView != null) {
                                        // If the navigation view or its first header is absent,
                                        // the header label is left alone while the preferences are
                                        // already saved.
                                        View childAt = navigationView.getHeaderView(0);
                                        if (childAt != null) {
                                            textView = (TextView) childAt.findViewById(R.id.tvName);
                                        }
                                    }
                                    if (textView == null) {
                                        return;
                                    }
                                    textView.setText(editProfileActivity.fullName);
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("edtNama");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("edtUsername");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("edtNama");
                        throw null;
                    }
                }
                // A server message is preferred, and the fixed text is used only when the body or
                // its message field is missing.
                String asString2 = null;
                if (jsonObject3 != null) {
                    JsonElement messageElement = jsonObject3.get("message");
                    if (messageElement != null) {
                        asString2 = messageElement.getAsString();
                    }
                }
                String str = asString2;
                if (asString2 == null) {
                    str = "Terjadi kesalahan saat menyimpan data";
                }
                // Across this class, 1 goes with failure titles, 2 with the success title and 3
                // with info titles.
                SessionActivity.showMessage(editProfileActivity, 1, "Gagal Menyimpan Profil", str, 8);
                return;
            case 2:
                MemberActivity memberActivity = (MemberActivity) this.target;
                // The whole table rebuild sits in the try, so any parse error, such as a field
                // that is not a string, becomes an error message instead of a crash.
                try {
                    ViewGroup viewGroup = memberActivity.table;
                    if (viewGroup == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("table");
                        throw null;
                    }
                    // Keeps the first child and removes the rest, so a refresh never stacks rows:
                    // six children give removeViews(1, 5).
                    if (viewGroup.getChildCount() > 1) {
                        ViewGroup viewGroup2 = memberActivity.table;
                        if (viewGroup2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("table");
                            throw null;
                        }
                        viewGroup2.removeViews(1, viewGroup2.getChildCount() - 1);
                    }
                    JsonObject jsonObject4 = (JsonObject) response.body();
                    if (jsonObject4 != null) {
                        JsonElement jsonElement = jsonObject4.get("status");
                        if (jsonElement != null && jsonElement.getAsBoolean()) {
                            Iterable asJsonArray2 = jsonObject4.getAsJsonArray("members");
                            // A missing members array returns after the table was cleared, without
                            // any message.
                            if (asJsonArray2 == null) {
                                return;
                            }
                            // Rows are numbered from 1. Even numbers get a grey background and odd
                            // ones white.
                            int i2 = 1;
                            for (Object obj2 : asJsonArray2) {
                                int i3 = i2 + 1;
                                JsonObject jsonObject5 = ((JsonElement) obj2).getAsJsonObject();
                                TableRow tableRow = new TableRow(memberActivity);
                                tableRow.setPadding(0, 8, 0, 8);
                                // The first cell is the 1-based row number, taken before i3
                                // replaces i2.
                                tableRow.addView(MemberActivity.createCell(memberActivity, String.valueOf(i2)));
                                JsonElement jsonElement2 = jsonObject5.get("username");
                                String asString3 = null;
                                if (jsonElement2 != null) {
                                    asString3 = jsonElement2.getAsString();
                                }
                                tableRow.addView(MemberActivity.createCell(memberActivity, asString3 == null ? "-" : asString3));
                                JsonElement jsonElement3 = jsonObject5.get("nama_lengkap");
                                String memberName = null;
                                if (jsonElement3 != null) {
                                    memberName = jsonElement3.getAsString();
                                }
                                tableRow.addView(MemberActivity.createCell(memberActivity, memberName == null ? "-" : memberName));
                                JsonElement jsonElement4 = jsonObject5.get("wilayah");
                                // A missing wilayah field shows "-", like the other text cells.
                                tableRow.addView(MemberActivity.createCell(memberActivity, (jsonElement4 == null ? null : jsonElement4.getAsString()) == null ? "-" : jsonElement4.getAsString()));
                                LinearLayout linearLayout = new LinearLayout(memberActivity);
                                // The two buttons sit side by side.
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                Button button = new Button(memberActivity);
                                button.setText("Edit");
                                button.setTextSize(10.0f);
                                button.setPadding(4, 2, 4, 2);
                                button.setMinWidth(0);
                                button.setMinHeight(0);
                                button.setBackgroundColor(Color.parseColor("#4CAF50"));
                                button.setTextColor(Color.WHITE);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(2, 0, 2, 0);
                                button.setLayoutParams(layoutParams);
                                // Both listeners get this member's JSON object; 0 marks the Edit
                                // action and 1 the Del action.
                                button.setOnClickListener(new MemberActionListener(memberActivity, jsonObject5, 0));
                                Button button2 = new Button(memberActivity);
                                button2.setText("Del");
                                button2.setTextSize(10.0f);
                                button2.setPadding(4, 2, 4, 2);
                                button2.setMinWidth(0);
                                button2.setMinHeight(0);
                                button2.setBackgroundColor(Color.parseColor("#F44336"));
                                button2.setTextColor(Color.WHITE);
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams2.setMargins(2, 0, 2, 0);
                                button2.setLayoutParams(layoutParams2);
                                button2.setOnClickListener(new MemberActionListener(memberActivity, jsonObject5, 1));
                                linearLayout.addView(button);
                                linearLayout.addView(button2);
                                tableRow.addView(linearLayout);
                                // Row 2 gets #F3F3F3 and rows 1 and 3 stay white, which alternates
                                // shading down the table.
                                tableRow.setBackgroundColor(i2 % 2 == 0 ? Color.parseColor("#F3F3F3") : Color.WHITE);
                                ViewGroup viewGroup3 = memberActivity.table;
                                if (viewGroup3 != null) {
                                    viewGroup3.addView(tableRow);
                                    i2 = i3;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("table");
                                    throw null;
                                }
                            }
                            return;
                        }
                    }
                    // Reached when the body is null or its status is missing or false.
                    SessionActivity.showMessage(memberActivity, 3, "Info", "Tidak ada data member", 8);
                    return;
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder("Terjadi kesalahan saat memuat data member: ");
                    sb.append(e.getMessage());
                    SessionActivity.showMessage(memberActivity, 1, "Kesalahan", sb.toString(), 8);
                    return;
                }
            case 3:
                JsonObject jsonObject6 = (JsonObject) response.body();
                RegionActivity regionActivity = (RegionActivity) this.target;
                ArrayList wilayahList = regionActivity.regionList;
                // The list is emptied before any check, so after a failed status the table below
                // is rebuilt with only its first row.
                wilayahList.clear();
                JsonArray jsonArray = null;
                if (jsonObject6 != null) {
                    jsonArray = jsonObject6.getAsJsonArray("regions");
                }
                if (jsonObject6 != null) {
                    JsonElement jsonElement5 = jsonObject6.get("status");
                    // An empty regions array is treated like a false status and shows the same
                    // info message.
                    if (jsonElement5 != null && jsonElement5.getAsBoolean() && jsonArray != null && jsonArray.size() > 0) {
                        Iterator it2 = jsonArray.iterator();
                        while (it2.hasNext()) {
                            JsonObject jsonObject7 = ((JsonElement) it2.next()).getAsJsonObject();
                            wilayahList.add(jsonObject7);
                        }
                    } else {
                        String string = regionActivity.getString(R.string.info);
                        String string2 = regionActivity.getString(R.string.tidak_ada_wilayah);
                        SessionActivity.showMessage(regionActivity, 3, string, string2, 8);
                    }
                } else {
                    String string3 = regionActivity.getString(R.string.info);
                    String string4 = regionActivity.getString(R.string.tidak_ada_wilayah);
                    SessionActivity.showMessage(regionActivity, 3, string3, string4, 8);
                }
                // The table rebuild runs after both outcomes and draws from regionList, not
                // straight from the response.
                ViewGroup viewGroup4 = regionActivity.table;
                if (viewGroup4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("table");
                    throw null;
                }
                if (viewGroup4.getChildCount() > 1) {
                    ViewGroup viewGroup5 = regionActivity.table;
                    if (viewGroup5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("table");
                        throw null;
                    }
                    viewGroup5.removeViews(1, viewGroup5.getChildCount() - 1);
                }
                int i4 = 0;
                for (Object obj4 : wilayahList) {
                    int i5 = i4 + 1;
                    // i4 is the 0-based index, checked against int overflow; i5 is the 1-based
                    // number shown in the first cell.
                    if (i4 < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    JsonObject jsonObject8 = (JsonObject) obj4;
                    TableRow tableRow2 = new TableRow(regionActivity);
                    tableRow2.setPadding(0, 8, 0, 8);
                    tableRow2.addView(regionActivity.createCell(String.valueOf(i5)));
                    JsonElement jsonElement6 = jsonObject8.get("nama_wilayah");
                    String asString4 = null;
                    // A JSON null counts as missing, so the cell shows "-" and getAsString is
                    // never called on a null element.
                    if (jsonElement6 != null && !jsonElement6.isJsonNull()) {
                        asString4 = jsonElement6.getAsString();
                    }
                    tableRow2.addView(regionActivity.createCell(asString4 == null ? "-" : asString4));
                    JsonElement jsonElement7 = jsonObject8.get("deskripsi");
                    String description = null;
                    if (jsonElement7 != null && !jsonElement7.isJsonNull()) {
                        description = jsonElement7.getAsString();
                    }
                    tableRow2.addView(regionActivity.createCell(description == null ? "-" : description));
                    LinearLayout linearLayout2 = new LinearLayout(regionActivity);
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    Button button3 = new Button(regionActivity);
                    button3.setText(regionActivity.getString(R.string.edit));
                    button3.setTextSize(12.0f);
                    button3.setPadding(6, 2, 6, 2);
                    button3.setBackgroundColor(Color.parseColor("#4CAF50"));
                    button3.setTextColor(Color.parseColor("#FFFFFF"));
                    // Each listener gets this region's JSON object, with 0 for edit and 1 for
                    // delete.
                    button3.setOnClickListener(new RegionActionListener(regionActivity, jsonObject8, 0));
                    Button button4 = new Button(regionActivity);
                    button4.setText(regionActivity.getString(R.string.hapus));
                    button4.setTextSize(12.0f);
                    button4.setPadding(6, 2, 6, 2);
                    button4.setBackgroundColor(Color.parseColor("#F44336"));
                    button4.setTextColor(Color.parseColor("#FFFFFF"));
                    button4.setOnClickListener(new RegionActionListener(regionActivity, jsonObject8, 1));
                    linearLayout2.addView(button3);
                    linearLayout2.addView(button4);
                    tableRow2.addView(linearLayout2);
                    // Even row numbers are grey and odd ones white, matching the member table.
                    tableRow2.setBackgroundColor(i5 % 2 == 0 ? Color.parseColor("#F3F3F3") : Color.parseColor("#FFFFFF"));
                    ViewGroup viewGroup6 = regionActivity.table;
                    if (viewGroup6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("table");
                        throw null;
                    }
                    viewGroup6.addView(tableRow2);
                    i4 = i5;
                }
                return;
            case 4:
                RiwayatActivity riwayatActivity = (RiwayatActivity) this.target;
                try {
                    // The views are looked up on every response, not kept in fields.
                    TableLayout tableLayout = (TableLayout) riwayatActivity.findViewById(R.id.tableHistory);
                    TextView textView2 = (TextView) riwayatActivity.findViewById(R.id.totalVoucher);
                    TextView textView3 = (TextView) riwayatActivity.findViewById(R.id.totalLaba);
                    // As in the other tables, the first child stays and later rows are removed.
                    if (tableLayout.getChildCount() > 1) {
                        tableLayout.removeViews(1, tableLayout.getChildCount() - 1);
                    }
                    JsonObject jsonObject9 = (JsonObject) response.body();
                    // A null body and a false status both show the same info message with type 1.
                    if (jsonObject9 == null) {
                        SessionActivity.showMessage(riwayatActivity, 1, "Info", "Tidak ada data riwayat", 8);
                        return;
                    }
                    if (!jsonObject9.get("status").getAsBoolean()) {
                        SessionActivity.showMessage(riwayatActivity, 1, "Info", "Tidak ada data riwayat", 8);
                        return;
                    }
                    JsonArray asJsonArray3 = jsonObject9.getAsJsonArray("vouchers");
                    // A missing vouchers array throws here and ends in the catch below.
                    Intrinsics.checkNotNull(asJsonArray3);
                    long j = 0;
                    Iterator it3 = asJsonArray3.iterator();
                    int i6 = 1;
                    while (it3.hasNext()) {
                        JsonObject jsonObject10 = ((JsonElement) it3.next()).getAsJsonObject();
                        TableRow tableRow3 = new TableRow(riwayatActivity);
                        JsonElement jsonElement8 = jsonObject10.get("harga");
                        String asString5 = "0";
                        if (jsonElement8 != null) {
                            String str2 = jsonElement8.getAsString();
                            if (str2 != null) {
                                asString5 = str2;
                            }
                        }
                        // Every non-digit is removed before parsing: "Rp 15.000" becomes "15000",
                        // so 15000 is added, and a minus sign is dropped, so "-500" counts as 500.
                        // A value left with no digits, or too long for a long, parses to null.
                        String digits = asString5.replaceAll("[^0-9]", "");
                        Long parsedPrice = StringsKt.toLongOrNull(digits);
                        // When toLongOrNull yields null, the row adds 0 to the total.
                        long price = parsedPrice != null ? parsedPrice.longValue() : 0L;
                        j += price;
                        tableRow3.addView(RiwayatActivity.createCell(riwayatActivity, String.valueOf(i6)));
                        JsonElement jsonElement9 = jsonObject10.get("kode_voucher");
                        String asString6 = "-";
                        // A missing kode_voucher field shows "-"; the same fallback holds for
                        // periode, status and diaktifkan_di.
                        tableRow3.addView(RiwayatActivity.createCell(riwayatActivity, jsonElement9 != null ? jsonElement9.getAsString() : "-"));
                        JsonElement jsonElement10 = jsonObject10.get("periode");
                        tableRow3.addView(RiwayatActivity.createCell(riwayatActivity, jsonElement10 != null ? jsonElement10.getAsString() : "-"));
                        // With the Indonesian locale, %,d groups digits with dots, so 15000 is
                        // shown as "Rp 15.000".
                        Locale build = new Locale.Builder().setLanguage("id").setRegion("ID").build();
                        StringBuilder sb2 = new StringBuilder("Rp ");
                        // The cell shows the same amount that was added to the total.
                        sb2.append(String.format(build, "%,d", price));
                        tableRow3.addView(RiwayatActivity.createCell(riwayatActivity, sb2.toString()));
                        JsonElement jsonElement11 = jsonObject10.get("status");
                        tableRow3.addView(RiwayatActivity.createCell(riwayatActivity, jsonElement11 != null ? jsonElement11.getAsString() : "-"));
                        JsonElement jsonElement12 = jsonObject10.get("diaktifkan_di");
                        if (jsonElement12 != null) {
                            asString6 = jsonElement12.getAsString();
                        }
                        tableRow3.addView(RiwayatActivity.createCell(riwayatActivity, asString6));
                        tableRow3.setBackgroundColor(i6 % 2 == 0 ? Color.parseColor("#F3F3F3") : Color.WHITE);
                        tableLayout.addView(tableRow3);
                        i6++;
                    }
                    // The totals are set only after every row is built: vouchers of 15000 and
                    // 10000 show a count of 2 and a total of "25.000".
                    textView2.setText(riwayatActivity.getString(R.string.total_voucher, Integer.valueOf(asJsonArray3.size())));
                    textView3.setText(riwayatActivity.getString(R.string.total_laba, String.format(Locale.forLanguageTag("id-ID"), "%,d", j)));
                    return;
                } catch (Exception e2) {
                    StringBuilder sb3 = new StringBuilder("Terjadi kesalahan saat memuat riwayat voucher\n");
                    sb3.append(e2.getMessage());
                    SessionActivity.showMessage(riwayatActivity, 1, "Kesalahan", sb3.toString(), 8);
                    e2.printStackTrace();
                    return;
                }
            default:
                // Every kind other than 0 to 4 ends here.
                UploadVoucherActivity uploadVoucherActivity = (UploadVoucherActivity) this.target;
                ArrayList stockList = uploadVoucherActivity.stockList;
                ArrayList usernameList = uploadVoucherActivity.usernameList;
                JsonObject jsonObject11 = (JsonObject) response.body();
                // The lists are cleared only after a true status, so a failed response keeps the
                // previous entries.
                if (jsonObject11 != null && jsonObject11.get("status").getAsBoolean()) {
                    stockList.clear();
                    usernameList.clear();
                    // Both lists grow in the same order, so position i in the spinner matches
                    // position i in stockList.
                    for (JsonElement jsonElement13 : jsonObject11.getAsJsonArray("regions")) {
                        JsonObject jsonObject12 = jsonElement13.getAsJsonObject();
                        String asString7 = jsonObject12.get("username").getAsString();
                        String asString8 = jsonObject12.get("nama_wilayah").getAsString();
                        stockList.add(new StockItemHolder(asString7, asString8));
                        usernameList.add(jsonObject12.get("username").getAsString());
                    }
                    Spinner spinner = uploadVoucherActivity.spinnerUsername;
                    if (spinner == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("spinnerUsername");
                        throw null;
                    }
                    // The adapter is built on the activity's own usernameList, which now holds the
                    // new usernames.
                    spinner.setAdapter(new ArrayAdapter(uploadVoucherActivity, android.R.layout.simple_spinner_dropdown_item, usernameList));
                    Spinner spinner2 = uploadVoucherActivity.spinnerUsername;
                    if (spinner2 != null) {
                        // The selection listener is attached only once the adapter holds the new
                        // data.
                        spinner2.setOnItemSelectedListener(new UsernameSelectListener(uploadVoucherActivity));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("spinnerUsername");
                        throw null;
                    }
                }
                return;
        }
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // Each branch casts target by kind as in onResponse and shows a failure message with type
        // 1.
        switch (this.kind) {
            case 0:
                CheckStockActivity checkStockActivity = (CheckStockActivity) this.target;
                // The throwable's message is shown, and the fixed text only when it has none.
                String message = th.getMessage();
                if (message == null) {
                    message = "Gagal terhubung ke server";
                }
                SessionActivity.showMessage(checkStockActivity, 1, "Koneksi Bermasalah", message, 8);
                return;
            case 1:
                EditProfileActivity editProfileActivity = (EditProfileActivity) this.target;
                String message2 = th.getMessage();
                if (message2 == null) {
                    message2 = "Tidak dapat terhubung ke server";
                }
                SessionActivity.showMessage(editProfileActivity, 1, "Koneksi Bermasalah", message2, 8);
                return;
            case 2:
                MemberActivity memberActivity = (MemberActivity) this.target;
                String message3 = th.getMessage();
                if (message3 == null) {
                    message3 = "Gagal memuat data member";
                }
                SessionActivity.showMessage(memberActivity, 1, "Koneksi Bermasalah", message3, 8);
                return;
            case 3:
                RegionActivity regionActivity = (RegionActivity) this.target;
                // The region screen takes both texts from string resources and ignores the
                // throwable.
                String string = regionActivity.getString(R.string.gagal);
                String string2 = regionActivity.getString(R.string.tidak_dapat_memuat_wilayah);
                SessionActivity.showMessage(regionActivity, 1, string, string2, 8);
                return;
            case 4:
                RiwayatActivity riwayatActivity = (RiwayatActivity) this.target;
                // The history screen always shows a fixed message, whatever the throwable says.
                SessionActivity.showMessage(riwayatActivity, 1, "Kesalahan", "Terjadi kesalahan saat memuat riwayat voucher", 8);
                return;
            default:
                UploadVoucherActivity uploadVoucherActivity = (UploadVoucherActivity) this.target;
                String message4 = th.getMessage();
                if (message4 == null) {
                    message4 = "Gagal memuat data";
                }
                SessionActivity.showMessage(uploadVoucherActivity, 1, "Error", message4, 8);
                return;
        }
    }

    // Copies the stream into the file through a pooled buffer.
    public boolean encode(Object data, File file, Options options) {
        // data must be an InputStream; it is only read here and never closed.
        InputStream inputStream = (InputStream) data;
        ArrayPool arrayPool = (ArrayPool) this.target;
        // A 64 KiB buffer is borrowed from the pool; the finally block returns it on every path.
        byte[] buffer = arrayPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                // Copies in chunks of up to the buffer size until read returns -1.
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            // success becomes true only after every chunk was written and close succeeded, so a
            // failing close also returns false.
            success = true;
        } catch (IOException e) {
            // The IOException is logged only when the StreamEncoder tag allows debug output; the
            // file is not deleted and may hold part of the data.
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // Covers paths where an exception came before the close above; errors from this close
            // are ignored and do not change the result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException unused) {
                }
            }
            // The buffer goes back to the pool here, so nothing may use it after this method
            // returns.
            arrayPool.put(buffer);
        }
        return success;
    }
}
