// Stand-in for the app's real server (a test/dev replacement): the HTTP API that
// app.callbacks.ApiService calls, with its data in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.dhatim.fastexcel.reader.Cell;
import org.dhatim.fastexcel.reader.CellType;
import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Row;

/**
 * POST /api takes a JSON body switched on its "action"; POST /upload takes the multipart voucher
 * upload (parts username, wilayah, file_excel) and reads its .xlsx rows into vouchers. Starts with
 * one admin account (admin / admin123, region INDUK).
 */
public final class ApiServer {
   private static final Gson GSON = new Gson();
   private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
   // A print that leaves fewer unprinted vouchers than this in a region records a notification.
   private static final int LOW_STOCK = 5;
   private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
   private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

   static final class Account {
      public int id;
      public String username, password, namaLengkap, wilayah, role, confirmed;
   }

   static final class Region {
      public int id;
      public String nama, deskripsi;
   }

   static final class Voucher {
      public int id;
      public String kode, periode, wilayah;
      public long harga;
      public boolean printed;
   }

   private final HttpServer server;
   private final List<Account> accounts = new ArrayList<>();
   private final List<Region> regions = new ArrayList<>();
   private final List<Voucher> vouchers = new ArrayList<>();
   // Printed vouchers by user id, and notifications; both newest first.
   private final Map<Integer, List<JsonObject>> history = new HashMap<>();
   private final List<JsonObject> notifications = new ArrayList<>();
   // One login session per user: user id -> MAC address of the device that logged in last.
   private final Map<Integer, String> sessions = new LinkedHashMap<>();
   private int nextId = 1;

   public ApiServer(int port) {
      try {
         server = HttpServer.create(new InetSocketAddress(port), 0);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
      server.createContext("/api", this::handleApi);
      server.createContext("/upload", this::handleUpload);
      // The seed goes through the same actions as the app's requests.
      saveRegion(json("nama_wilayah", "INDUK", "deskripsi", "Wilayah induk"), false);
      saveMember(json("username", "admin", "password", "admin123", "nama_lengkap", "Administrator",
            "wilayah", "INDUK", "role", "admin", "admin_is_confirmed", "1"), false);
   }

   public void start() {
      server.start();
   }

   public static void main(String[] args) {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
      new ApiServer(port).start();
      System.out.println("Server stand-in berjalan di http://localhost:" + port + "/");
   }

   private synchronized void handleApi(HttpExchange exchange) throws IOException {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      respond(exchange, () -> {
         JsonObject in = JsonParser.parseString(body).getAsJsonObject();
         return dispatch(str(in, "action"), in);
      });
   }

   private synchronized void handleUpload(HttpExchange exchange) throws IOException {
      String type = exchange.getRequestHeaders().getFirst("Content-Type");
      Map<String, byte[]> parts = multipart(type == null ? "" : type, exchange.getRequestBody().readAllBytes());
      Function<String, String> text = name -> new String(parts.getOrDefault(name, new byte[0]), StandardCharsets.UTF_8).trim();
      respond(exchange, () -> upload(text.apply("username"), text.apply("wilayah"), parts.get("file_excel")));
   }

   /** Sends the work's reply; a refused or unreadable request gets status false and a message. */
   private static void respond(HttpExchange exchange, Supplier<JsonObject> work) throws IOException {
      JsonObject reply;
      try {
         reply = work.get();
      } catch (Refused e) {
         reply = result(false, e.getMessage());
      } catch (RuntimeException e) {
         reply = result(false, "Permintaan tidak valid");
      }
      byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }

   /**
    * The parts of a multipart/form-data body by their form name. The body is read as ISO-8859-1,
    * which maps every byte to one char, so char offsets are byte offsets and file bytes stay intact.
    */
   private static Map<String, byte[]> multipart(String contentType, byte[] body) {
      Map<String, byte[]> parts = new HashMap<>();
      Matcher boundary = BOUNDARY.matcher(contentType);
      String text = new String(body, StandardCharsets.ISO_8859_1);
      String delimiter = boundary.find() ? "--" + boundary.group(1) : null;
      int pos = delimiter == null ? -1 : text.indexOf(delimiter);
      // Each part: delimiter, CRLF, headers, blank line, data, CRLF; "--" after a delimiter ends the body.
      while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
         int headerStart = text.indexOf("\r\n", pos) + 2;
         int headerEnd = text.indexOf("\r\n\r\n", headerStart);
         int next = headerEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headerEnd + 4);
         if (next < 0) {
            break;
         }
         Matcher name = PART_NAME.matcher(text.substring(headerStart, headerEnd));
         if (name.find()) {
            parts.put(name.group(1), text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
         }
         pos = next + 2;
      }
      return parts;
   }

   private JsonObject dispatch(String action, JsonObject in) {
      switch (action) {
      case "login": return login(in);
      case "check_session_status": {
         boolean valid = str(in, "mac_address").equals(sessions.get(num(in, "user_id")));
         return json("status", valid ? "valid" : "invalid");
      }
      case "logout": {
         boolean ok = sessions.remove(num(in, "user_id")) != null;
         return json("success", ok, "message", ok ? "Berhasil logout" : "Sesi tidak ditemukan");
      }
      case "get_vouchers":
      case "get_vouchers_for_admin":
      case "search_vouchers":
      case "get_voucher_manager": {
         String wilayah = str(in, "wilayah");
         String search = str(in, "kode_voucher").toLowerCase();
         boolean all = action.equals("get_voucher_manager");
         return list("vouchers", vouchers.stream()
               .filter(v -> v.wilayah.equals(wilayah) && (all || !v.printed) && v.kode.toLowerCase().contains(search))
               .map(v -> json("id", v.id, "kode_voucher", v.kode, "harga", v.harga, "periode", v.periode,
                     "status", v.printed ? "terpakai" : "tersedia")).collect(Collectors.toList()));
      }
      case "print_voucher": return printVoucher(in);
      case "delete_voucher_manager": {
         Voucher voucher = find(vouchers, v -> v.id == num(in, "voucher_id"));
         return voucher != null && vouchers.remove(voucher)
               ? result(true, "Voucher berhasil dihapus") : result(false, "Voucher tidak ditemukan");
      }
      case "get_wilayah":
      case "get_regions": return list("regions", regions.stream().map(r -> json("id", r.id, "nama_wilayah", r.nama,
            "deskripsi", r.deskripsi, "username", regionAdmin(r.nama))).collect(Collectors.toList()));
      case "tambah_wilayah":
      case "update_wilayah": return saveRegion(in, action.equals("update_wilayah"));
      case "delete_wilayah": {
         Region region = find(regions, r -> r.id == num(in, "id"));
         require(region != null, "Wilayah tidak ditemukan");
         require(find(accounts, a -> a.wilayah.equals(region.nama)) == null, "Wilayah masih dipakai member");
         regions.remove(region);
         vouchers.removeIf(v -> v.wilayah.equals(region.nama));
         return result(true, "Wilayah berhasil dihapus");
      }
      case "get_members": return list("members", accounts.stream().map(a -> json("id", a.id, "username", a.username,
            "nama_lengkap", a.namaLengkap, "wilayah", a.wilayah, "region_id", find(regions, r -> r.nama.equals(a.wilayah)).id,
            "role", a.role, "admin_is_confirmed", a.confirmed)).collect(Collectors.toList()));
      case "tambah_member":
      case "edit_member": return saveMember(in, action.equals("edit_member"));
      case "delete_member": {
         Account account = find(accounts, a -> a.id == num(in, "id"));
         require(account != null, "Member tidak ditemukan");
         accounts.remove(account);
         sessions.remove(account.id);
         return result(true, "Member berhasil dihapus");
      }
      case "get_stock": return list("stocks", regions.stream().map(r -> json("wilayah", r.nama, "stok", stock(r.nama)))
            .collect(Collectors.toList()));
      case "get_history": {
         List<JsonObject> items = history.get(num(in, "user_id"));
         return items == null ? result(false, "Belum ada riwayat voucher") : list("vouchers", items);
      }
      case "update_profile": {
         Account account = find(accounts, a -> a.id == num(in, "user_id"));
         String username = str(in, "username");
         require(account != null, "Akun tidak ditemukan");
         require(!username.isEmpty() && !str(in, "nama_lengkap").isEmpty(), "Nama dan username wajib diisi");
         require(find(accounts, a -> a.username.equals(username) && a != account) == null, "Username sudah dipakai");
         account.username = username;
         account.namaLengkap = str(in, "nama_lengkap");
         return result(true, "Profil berhasil disimpan");
      }
      case "get_login_users": {
         List<JsonObject> items = new ArrayList<>();
         sessions.forEach((userId, mac) -> {
            Account a = find(accounts, account -> account.id == userId);
            items.add(json("username", a.username, "wilayah", a.wilayah, "mac_address", mac));
         });
         return list("users", items);
      }
      case "get_notif_flash": return list("notifications", notifications);
      default: return result(false, "Aksi tidak dikenal: " + action);
      }
   }

   private JsonObject login(JsonObject in) {
      Account account = find(accounts, a -> a.username.equals(str(in, "username")));
      require(account != null && account.password.equals(str(in, "password")), "Username atau password salah");
      require(account.confirmed.equals("1"), "Akun belum dikonfirmasi admin");

      // A new login replaces the session of the user's previous device, which then reads "invalid".
      sessions.put(account.id, str(in, "mac_address"));
      return json("status", true, "message", "Login berhasil", "user_id", account.id, "wilayah", account.wilayah,
            "username", account.username, "nama_lengkap", account.namaLengkap, "picture", "");
   }

   private JsonObject printVoucher(JsonObject in) {
      Voucher voucher = find(vouchers, v -> v.id == num(in, "voucher_id"));
      require(voucher != null, "Voucher tidak ditemukan");
      require(!voucher.printed, "Voucher sudah dicetak");

      voucher.printed = true;
      history.computeIfAbsent(num(in, "user_id"), id -> new ArrayList<>()).add(0, json("kode_voucher", voucher.kode,
            "periode", voucher.periode, "harga", voucher.harga, "status", "terpakai", "diaktifkan_di", now()));
      int left = stock(voucher.wilayah);
      if (left < LOW_STOCK) {
         notify("Stok voucher menipis", "Stok voucher wilayah " + voucher.wilayah + " tinggal " + left);
      }
      return result(true, "Voucher berhasil dicetak");
   }

   private JsonObject saveRegion(JsonObject in, boolean update) {
      String nama = str(in, "nama_wilayah");
      Region region = update ? find(regions, r -> r.id == num(in, "id")) : new Region();
      require(region != null, "Wilayah tidak ditemukan");
      require(!nama.isEmpty(), "Nama wilayah wajib diisi");
      require(find(regions, r -> r.nama.equals(nama) && r != region) == null, "Wilayah sudah ada");

      if (update) {
         // A new name carries over to the region's members and vouchers.
         accounts.stream().filter(a -> a.wilayah.equals(region.nama)).forEach(a -> a.wilayah = nama);
         vouchers.stream().filter(v -> v.wilayah.equals(region.nama)).forEach(v -> v.wilayah = nama);
      } else {
         region.id = nextId++;
         regions.add(region);
      }
      region.nama = nama;
      region.deskripsi = str(in, "deskripsi");
      return result(true, update ? "Wilayah berhasil diperbarui" : "Wilayah berhasil ditambahkan");
   }

   private JsonObject saveMember(JsonObject in, boolean edit) {
      Account account = edit ? find(accounts, a -> a.id == num(in, "id")) : new Account();
      String username = str(in, "username");
      String password = str(in, "password");
      // The region by its id, or else by its name.
      Region byId = find(regions, r -> r.id == num(in, "region_id"));
      Region region = byId != null ? byId : find(regions, r -> r.nama.equals(str(in, "wilayah")));
      require(account != null, "Member tidak ditemukan");
      require(!username.isEmpty() && !str(in, "nama_lengkap").isEmpty(), "Semua field wajib diisi");
      require(region != null, "Wilayah tidak ditemukan");
      require(find(accounts, a -> a.username.equals(username) && a != account) == null, "Username sudah dipakai");
      require(edit || !password.isEmpty(), "Password wajib diisi");

      account.username = username;
      account.namaLengkap = str(in, "nama_lengkap");
      account.wilayah = region.nama;
      account.role = str(in, "role").isEmpty() ? "user" : str(in, "role");
      account.confirmed = str(in, "admin_is_confirmed").equals("1") ? "1" : "0";
      // On edit an empty or missing password keeps the current one.
      if (!password.isEmpty()) {
         account.password = password;
      }
      if (!edit) {
         account.id = nextId++;
         accounts.add(account);
      }
      return result(true, edit ? "Member berhasil diperbarui" : "Member berhasil ditambahkan");
   }

   private JsonObject upload(String username, String wilayah, byte[] file) {
      require(find(regions, r -> r.nama.equals(wilayah)) != null, "Wilayah tidak ditemukan");
      require(file != null && file.length > 0, "File Excel tidak ditemukan");

      List<Voucher> added = new ArrayList<>();
      int skipped = 0;
      try (ReadableWorkbook workbook = new ReadableWorkbook(new ByteArrayInputStream(file))) {
         List<Row> rows = workbook.getFirstSheet().read();
         // Row 0 is the header; the columns are kode_voucher, harga, periode.
         for (Row row : rows.subList(Math.min(1, rows.size()), rows.size())) {
            String kode = cell(row, 0);
            // "Rp 15.000" is 15000.
            String harga = cell(row, 1).replaceAll("[^0-9]", "");
            Predicate<Voucher> same = v -> v.kode.equals(kode) && v.wilayah.equals(wilayah);
            if (kode.isEmpty() || harga.isEmpty() || find(vouchers, same) != null || find(added, same) != null) {
               skipped++;
               continue;
            }
            Voucher voucher = new Voucher();
            voucher.id = nextId++;
            voucher.kode = kode;
            voucher.harga = Long.parseLong(harga);
            voucher.periode = cell(row, 2);
            voucher.wilayah = wilayah;
            added.add(voucher);
         }
      } catch (IOException | RuntimeException e) {
         return result(false, "File Excel tidak dapat dibaca: " + e.getMessage());
      }
      require(!added.isEmpty(), "Tidak ada voucher baru di file");

      vouchers.addAll(added);
      String message = added.size() + " voucher berhasil diupload ke wilayah " + wilayah;
      notify("Upload voucher", message + " oleh " + username);
      return result(true, skipped == 0 ? message : message + " (" + skipped + " baris dilewati)");
   }

   /** A cell as text: a number without trailing zeros ("15000", not "15000.0"), "" when empty. */
   private static String cell(Row row, int index) {
      Cell cell = row.getOptionalCell(index).orElse(null);
      return cell == null || cell.getType() == CellType.EMPTY ? ""
            : cell.getType() == CellType.NUMBER ? cell.asNumber().stripTrailingZeros().toPlainString() : cell.getText().trim();
   }

   /** The username of the region's first admin, else of its first member, else "". */
   private String regionAdmin(String wilayah) {
      Account admin = find(accounts, a -> a.wilayah.equals(wilayah) && a.role.equalsIgnoreCase("admin"));
      Account member = admin != null ? admin : find(accounts, a -> a.wilayah.equals(wilayah));
      return member == null ? "" : member.username;
   }

   private int stock(String wilayah) {
      return (int) vouchers.stream().filter(v -> v.wilayah.equals(wilayah) && !v.printed).count();
   }

   private void notify(String judul, String pesan) {
      notifications.add(0, json("id", nextId++, "judul", judul, "pesan", pesan, "waktu", now()));
   }

   private static String now() {
      return LocalDateTime.now().format(TIME);
   }

   /** A request that is turned down; its message is the reply's. */
   static final class Refused extends RuntimeException {
      Refused(String message) {
         super(message);
      }
   }

   private static void require(boolean ok, String message) {
      if (!ok) {
         throw new Refused(message);
      }
   }

   /** The first item that passes the test, null when none does. */
   private static <T> T find(List<T> items, Predicate<T> test) {
      return items.stream().filter(test).findFirst().orElse(null);
   }

   /** A JSON object of key, value pairs (strings, numbers, booleans, lists). */
   private static JsonObject json(Object... pairs) {
      JsonObject object = new JsonObject();
      for (int i = 0; i < pairs.length; i += 2) {
         object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
      }
      return object;
   }

   private static JsonObject result(boolean status, String message) {
      return json("status", status, "message", message);
   }

   private static JsonObject list(String key, Object items) {
      return json("status", true, key, items);
   }

   /** A field as trimmed text, "" when it is missing or null. */
   private static String str(JsonObject in, String key) {
      JsonElement value = in.get(key);
      return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
   }

   /** A field as a number (sent as a number or as text), -1 when it is missing or not one. */
   private static int num(JsonObject in, String key) {
      try {
         return Integer.parseInt(str(in, key));
      } catch (NumberFormatException e) {
         return -1;
      }
   }
}
