/*
 * Network syncs share one route: postForPayload builds the URL with HttpUtil, posts through
 * SynchronousHttpConnection and unwraps the envelope with extractResultFromJson, and each refresh
 * then parses that payload with Gson and stores rows through the model and DAO classes. Alarms are
 * built by one PendingIntent helper, so setupAlarm and removeAlarm address the same alarm, and
 * each alarm event goes to addLogNotificacoes. That log is saved to the database only after
 * remember has captured an application context, which happens in the methods that call it. Static
 * fields hold process-wide state: the alarm counter, the menu selections, the chat counter and the
 * refreshCentral guard.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import br.com.telrenor.healthmapandroid.ActLogin;
import br.com.telrenor.healthmapandroid.dao.DAOEspecialista;
import br.com.telrenor.healthmapandroid.dao.DAOLogNotificacoes;
import br.com.telrenor.healthmapandroid.model.Especialista;
import br.com.telrenor.healthmapandroid.model.LogNotificacoes;
import br.com.telrenor.healthmapandroid.neg.Acspa;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Campanha;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid.neg.EmpresaUrl;
import br.com.telrenor.healthmapandroid.neg.Nvlpr;
import br.com.telrenor.healthmapandroid.neg.Qtnro;
import br.com.telrenor.healthmapandroid.neg.Ricsd;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by every screen, DAO and service: null-safe conversions, the SQL literals of the
 * hand-built statements, dates, the server envelope, images and files, alarms and notifications,
 * and the background refreshes of the company, questionnaire and menu data.
 */
public class Util {
	private static final String TAG = "Util";

	/**
	 * Shared between screens through the class; starts at 0 each time the process starts.
	 */
	public static int mID_SLIDING_MENU_ITEM_SELECTED = 0;
	public static int mID_SLIDING_MENU_DYNAMIC_ITEM_SELECTED = 0;
	/** Alarms created since the last reset; setupAlarm stops at MAX_ALARMS. */
	public static int count = 0;
	/**
	 * Environment key that refreshEmpresa and refreshQuestionario pass to DAOEmpresaUrl to find
	 * the company host row.
	 */
	public static String AMBIENTE_2 = EmpresaUrl.AMBIENTE.PRD.toString();
	public static String APP_UNIQUE_KEY;

	/**
	 * Once count reaches this value, setupAlarm logs an error entry instead of arming the alarm.
	 */
	private static final int MAX_ALARMS = 50;
	private static final String PREFS = "shPrefHealthMap";
	/**
	 * The action makes the midnight PendingIntent differ from the action alarms of alarmIntent,
	 * which carry no action and may also use request code 0.
	 */
	private static final String MIDNIGHT_ACTION = "br.com.telrenor.healthmapandroid.MIDNIGHT";
	private static int slidingMenuChatCounter = 0;
	/**
	 * Set by refreshCentral before its thread starts and cleared in that thread's finally block.
	 */
	private static boolean runningRefreshCentral = false;
	/**
	 * Lets addLogNotificacoes write to the database from code paths that receive no Context; until
	 * it is set, log entries only reach Logcat.
	 */
	private static Context appContext;

	public Util() {
	}

	// ------------------------------------------------------------------ null safety / conversion

	public static String verifyNull(Object o) {
		// Callers can trim or test isEmpty on the result without a null check.
		return o == null ? "" : String.valueOf(o);
	}

	public static String verifyNull(String s, String dflt) {
		// An empty string counts as missing, so verifyNull("", "x") gives "x".
		return (s == null || s.isEmpty()) ? dflt : s;
	}

	public static int verifyIntNull(Object o) {
		try {
			// Text is trimmed first, so " 42 " gives 42, while "4.2", "abc" or a value beyond int
			// range give 0.
			return Integer.parseInt(verifyNull(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double verifyDoubleNull(String s) {
		try {
			// A decimal comma is accepted, so "3,5" parses as 3.5; unparsable text gives 0.
			return Double.parseDouble(verifyNull(s).trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The SQL literal of v for the statements that the DAOs build by hand: type 0 text (quoted), 1
	 * number, 3 date (quoted), 11 text that the caller quotes itself. Empty values give null (type 11
	 * gives "").
	 */
	public static String verifyInsertNull(String v, int type) {
		String s = verifyNull(v).trim();
		// Doubling each single quote keeps the value inside its SQL string literal: O'Neil becomes
		// 'O''Neil'.
		String escaped = s.replace("'", "''");
		switch (type) {
			case 1:
				// A number is passed through only if Double can parse it, so "12" stays 12, and
				// "12a" or blank text becomes the literal null.
				if (s.isEmpty()) return "null";
				try {
					Double.parseDouble(s);
					return s;
				} catch (NumberFormatException e) {
					return "null";
				}
			case 11:
				return escaped;
			default:
				// Types 0 and 3, and any other code, are quoted; the text of a date is not checked
				// against any format here.
				return s.isEmpty() ? "null" : "'" + escaped + "'";
		}
	}

	public static boolean verifyUUID(String s) {
		// Accepts either 32 hex digits or the hyphenated 8-4-4-4-12 form, in upper or lower case,
		// after trimming.
		return verifyNull(s).trim().matches("[0-9a-fA-F]{32}|[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}");
	}

	public static boolean verifyEmailAddress(String s) {
		return Patterns.EMAIL_ADDRESS.matcher(verifyNull(s).trim()).matches();
	}

	/** "" when the login can be sent, otherwise the message to show. */
	public static String verifyUserLogin(Context context, String login) {
		String l = verifyNull(login).trim();
		// The trimmed text is tested, so surrounding spaces pass and only blanks inside the login
		// are refused.
		if (l.isEmpty()) return context.getString(R.string.campos_obrigatorios_msg);
		if (l.matches(".*\\s.*")) return "O login não pode conter espaços.";
		return "";
	}

	// ------------------------------------------------------------------ errors and logs

	public static void treatException(Exception e, String tag, String method, String extra) {
		// The tag falls back to Util when it is null or empty, and the exception goes along as the
		// throwable, so its stack trace is logged.
		Log.e(verifyNull(tag, TAG), verifyNull(method) + " " + verifyNull(extra) + ": " + e, e);
	}

	public static void treatException(Exception e, Context context) {
		remember(context);
		// With a null context the message is empty; otherwise it starts with the simple class name
		// of the context.
		Log.e(TAG, context == null ? "" : context.getClass().getSimpleName() + ": " + e, e);
	}

	public static void addLogNotificacoes(int cdAcao, String descricao, String tipo) {
		addLogNotificacoes(cdAcao, descricao, tipo, "");
	}

	private static void addLogNotificacoes(int cdAcao, String descricao, String tipo, String dataPrevista) {
		LogNotificacoes log = new LogNotificacoes();
		log.setCodigoAcao(cdAcao);
		log.setData(new Date());
		log.setDataPrevistaAlerta(verifyNull(dataPrevista));
		log.setDescricao(verifyNull(descricao));
		log.setTipo(verifyNull(tipo));
		// Every entry reaches Logcat, whether or not a context has been captured for the database
		// write.
		Log.i("LogNotificacoes", log.toString());
		if (appContext != null) {
			new DAOLogNotificacoes(appContext).add(log);
		}
	}

	private static void remember(Context context) {
		// Only the first non-null context is kept, and as its application context, so no activity
		// stays referenced.
		if (context != null && appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	// ------------------------------------------------------------------ network and JSON

	public static boolean isConnected(Context context) {
		if (context == null) return false;
		remember(context);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean extractResultFromJson(StringBuilder out, String response) {
		return extractResultFromJson(out, response, false);
	}

	/**
	 * Reads the server's envelope {"success": bool, "message": payload}. out gets the payload: the
	 * text of a string payload, or the JSON text of any other (raw also keeps numbers and booleans
	 * as JSON). A reply that is not an envelope fails and its text goes to out.
	 */
	public static boolean extractResultFromJson(StringBuilder out, String response, boolean raw) {
		boolean success = false;
		String payload = verifyNull(response);
		try {
			JsonObject obj = new JsonParser().parse(payload).getAsJsonObject();
			// A reply without the success key counts as failure even when it carries a message.
			success = obj.has("success") && obj.get("success").getAsBoolean();
			JsonElement message = obj.get("message");
			// A missing or JSON-null message gives an empty payload; arrays and objects fall to
			// the last branch and come out as JSON text, which the refreshes parse again.
			if (message == null || message.isJsonNull()) {
				payload = "";
			} else if (message.isJsonPrimitive() && (!raw || message.getAsJsonPrimitive().isString())) {
				payload = message.getAsString();
			} else {
				payload = message.toString();
			}
		} catch (Exception e) {
			// Text that is not JSON, or JSON that is not an object, keeps payload as the raw
			// response, and that text is what out receives.
			success = false;
		}
		if (out != null) {
			// out is cleared first, so a reused builder holds only this payload.
			out.setLength(0);
			out.append(payload);
		}
		return success;
	}

	public static String removeAspasDasExtremidades(String s) {
		String r = verifyNull(s);
		// Each end loses at most one quote: "\"a\"" gives a, and a lone "\"" gives an empty
		// string.
		if (r.startsWith("\"")) r = r.substring(1);
		if (r.endsWith("\"")) r = r.substring(0, r.length() - 1);
		return r;
	}

	public static String base64Decode(String s) {
		try {
			// Malformed Base64 gives an empty string instead of an exception.
			return new String(Base64.decode(verifyNull(s), Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	public static String acentosHTML(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : verifyNull(s).toCharArray()) {
			// Each char above 127 becomes its decimal entity, so é (233) becomes &#233;, while
			// plain ASCII is copied unchanged.
			if (c > 127) sb.append("&#").append((int) c).append(';');
			else sb.append(c);
		}
		return sb.toString();
	}

	public static String getStringResourceByName(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, which gives an empty string instead of an
		// exception.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}

	/** Posts json to a path of the company's host and returns the envelope's payload, or null. */
	private static String postForPayload(Context context, String path, JsonObject json) {
		try {
			String url = new HttpUtil().buildUrl(context, path);
			String response = new SynchronousHttpConnection().post(url, json.toString());
			StringBuilder sb = new StringBuilder();
			// A reply with success false and any exception, network errors included, both give
			// null; a successful empty message gives "".
			return extractResultFromJson(sb, response, true) ? sb.toString() : null;
		} catch (Exception e) {
			treatException(e, TAG, "postForPayload", path);
			return null;
		}
	}

	private static JsonObject userJson(Context context) {
		JsonObject json = new JsonObject();
		User user = User.getUser(context, User.CLIENTE_GENERICO);
		// Without a stored client, the request still goes out with an empty userUniqueId.
		json.addProperty("userUniqueId", user == null ? "" : verifyNull(user.getCD_WUUID()));
		return json;
	}

	/** Asks the server for a token of the logged client and keeps it in user.ds_jwt. */
	public static String getJwtUsuarioSistemaLogado(Context context) {
		User user = User.getUser(context, User.CLIENTE_GENERICO);
		// No request is made when no client is stored.
		if (user == null) return null;
		String jwt = postForPayload(context, "/rest/syncronize/getJwtUsuarioSistema/", userJson(context));
		// Only a non-empty token is saved, so a failed call leaves the stored token as it was and
		// returns null.
		if (jwt != null && !jwt.isEmpty()) {
			user.setDS_JWT(jwt);
			user.update(context);
		}
		return jwt;
	}

	public static void removerJwtUsuarioSistemaLogado(Context context) {
		User user = User.getUser(context, User.CLIENTE_GENERICO);
		// The database update is skipped when the token is already empty.
		if (user != null && !verifyNull(user.getDS_JWT()).isEmpty()) {
			user.setDS_JWT("");
			user.update(context);
		}
	}

	public static void sslErrorHandling(Context context, SslErrorHandler handler) {
		sslErrorHandling(context, handler, null);
	}

	/** Tells that the certificate is not trusted and stops the load; on cancel, opens onCancelActivity. */
	public static void sslErrorHandling(final Context context, final SslErrorHandler handler, final Class<?> onCancelActivity) {
		new AlertDialog.Builder(context)
				.setMessage("O certificado de segurança do site não é confiável.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Neither button calls proceed, so in both cases the page with the refused
						// certificate is not loaded.
						handler.cancel();
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
						if (onCancelActivity != null) {
							Intent i = new Intent(context, onCancelActivity);
							// CLEAR_TOP reuses an existing instance of that activity in the task
							// and removes the screens above it.
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);
						}
					}
				})
				.show();
	}

	// ------------------------------------------------------------------ crypto

	public static String addCrypt(String s) {
		return new CCrypt().AddEncriptation(verifyNull(s));
	}

	public static String removeCrypt(String s) {
		return new CCrypt().RemoveEncriptation(verifyNull(s));
	}

	// ------------------------------------------------------------------ dates

	private static String pattern(int fmt) {
		// fmt 2 gives an ISO date, 3 an ISO date and time, 4 a day-first date with hours and
		// minutes, 8 a time, 10 and 11 a day-first date; any other value, 1 included, gives
		// day-first date and time with seconds.
		switch (fmt) {
			case 2: return "yyyy-MM-dd";
			case 3: return "yyyy-MM-dd HH:mm:ss";
			case 4: return "dd/MM/yyyy HH:mm";
			case 8: return "HH:mm:ss";
			case 10:
			case 11: return "dd/MM/yyyy";
			default: return "dd/MM/yyyy HH:mm:ss";
		}
	}

	/**
	 * geraCalendar tries these forms in this order; the quoted T form reads ISO timestamps that
	 * have a literal T between date and time.
	 */
	private static final String[] PARSE_PATTERNS = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	public static String getActualDate(int fmt) {
		return calendarToString(Calendar.getInstance(), fmt);
	}

	public static String calendarToString(Calendar cal, int fmt) {
		if (cal == null) return "";
		// Locale.US keeps the digits and separators ASCII whatever the device locale is.
		return new SimpleDateFormat(pattern(fmt), Locale.US).format(cal.getTime());
	}

	/** The whole text read with the first pattern that fits it, or null. */
	public static Calendar geraCalendar(String s) {
		String text = verifyNull(s).trim();
		for (String p : PARSE_PATTERNS) {
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year.
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(text, pos);
			// The index check refuses partial matches: a text with a time, read with the date-only
			// form, stops before the time, so the loop goes on to the next pattern.
			if (d != null && pos.getIndex() == text.length()) {
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				return c;
			}
		}
		return null;
	}

	public static String formatDate(String d, String inPattern, String outPattern) {
		try {
			SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.US);
			in.setLenient(false);
			// Any failure, a bad pattern included, returns the input unchanged, with null given
			// back as an empty string.
			return new SimpleDateFormat(outPattern, Locale.US).format(in.parse(verifyNull(d).trim()));
		} catch (Exception e) {
			return verifyNull(d);
		}
	}

	private static String shiftDate(String date, boolean week, boolean last) {
		Calendar c = geraCalendar(date);
		// Unreadable or empty text falls back to the current date.
		if (c == null) c = Calendar.getInstance();
		if (week) {
			c.setFirstDayOfWeek(Calendar.SUNDAY);
			// With Sunday as the first day, setting DAY_OF_WEEK stays within the
			// Sunday-to-Saturday week of the date: a Wednesday moves back to its Sunday or forward
			// to its Saturday.
			c.set(Calendar.DAY_OF_WEEK, last ? Calendar.SATURDAY : Calendar.SUNDAY);
		} else {
			// getActualMaximum follows the month length, so February of a leap year ends on 29 and
			// April on 30.
			c.set(Calendar.DAY_OF_MONTH, last ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : 1);
		}
		// The result is always in yyyy-MM-dd form, whatever form the input had.
		return calendarToString(c, 2);
	}

	public static String getFirstDateOfWeek(String date) { return shiftDate(date, true, false); }

	public static String getLastDateOfWeek(String date) { return shiftDate(date, true, true); }

	public static String getFirstDateOfMonth(String date) { return shiftDate(date, false, false); }

	public static String getLastDateOfMonth(String date) { return shiftDate(date, false, true); }

	public static Calendar getCalendarFromDatePicker(DatePicker dp) {
		if (dp == null) return null;
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is midnight of the picked day; the
		// picker's month is zero-based, as Calendar expects.
		c.clear();
		c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		return c;
	}

	public static Calendar getCalendarFromTimePicker(TimePicker tp) {
		if (tp == null) return null;
		Calendar c = Calendar.getInstance();
		// Keeps today's date and sets only the hour and minute from the picker, with seconds
		// zeroed.
		c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
		c.set(Calendar.MINUTE, tp.getCurrentMinute());
		c.set(Calendar.SECOND, 0);
		return c;
	}

	// ------------------------------------------------------------------ images and files

	private static File fileFor(Context context, String name, String ext) {
		// Files go in the app's private files directory; a blank name becomes user_profile, and a
		// blank ext leaves the name without an extension.
		String n = verifyNull(name).isEmpty() ? "user_profile" : name;
		return new File(context.getFilesDir(), verifyNull(ext).isEmpty() ? n : n + "." + ext);
	}

	/** Scales (w, h > 0) and compresses bmp into the app's files; returns the file's path or null. */
	public static String saveImage(Context context, Bitmap bmp, String name, String ext, int quality, int w, int h) {
		if (context == null || bmp == null) return null;
		File file = fileFor(context, name, ext);
		// If either size is 0 or less, the bitmap keeps its own size.
		Bitmap b = (w > 0 && h > 0) ? Bitmap.createScaledBitmap(bmp, w, h, true) : bmp;
		// Only png gives PNG; any other ext, a blank one included, gives JPEG, so the refreshes
		// that pass "" store JPEG data in a file without an extension.
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (OutputStream os = new FileOutputStream(file)) {
			b.compress(format, quality, os);
			return file.getAbsolutePath();
		} catch (Exception e) {
			treatException(e, TAG, "saveImage", name);
			return null;
		}
	}

	/** Downloads the image at url, then saves it as the Bitmap form does. */
	public static String saveImage(Context context, String url, String name, String ext, int quality, int w, int h) {
		// A failed download gives null; bytes that are not an image decode to null, and the Bitmap
		// form then returns null too.
		byte[] bytes = download(url);
		if (bytes == null) return null;
		return saveImage(context, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), name, ext, quality, w, h);
	}

	private static byte[] download(String url) {
		if (verifyNull(url).trim().isEmpty()) return null;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url.trim()).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			// Dividing the status by 100 keeps only 200 to 299: a 404 gives 4 and returns null
			// without reading a body.
			if (con.getResponseCode() / 100 != 2) return null;
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
				return bos.toByteArray();
			}
		} catch (Exception e) {
			treatException(e, TAG, "download", url);
			return null;
		} finally {
			if (con != null) con.disconnect();
		}
	}

	public static Drawable getDrawableFromInternalStorage(Context context, String path) {
		// A blank path, or one that is not a regular file, gives null without any decoding.
		if (context == null || verifyNull(path).isEmpty() || !new File(path).isFile()) return null;
		Bitmap b = BitmapFactory.decodeFile(path);
		return b == null ? null : new BitmapDrawable(context.getResources(), b);
	}

	public static Bitmap drawableToBitmap(Drawable d) {
		if (d == null) return null;
		// A BitmapDrawable hands back the bitmap it already holds instead of drawing a new one.
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables without an intrinsic size report -1; Math.max turns that into 1, since
		// createBitmap throws on a size of 0 or less.
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}

	public static String getStringFromBitmap(Bitmap bmp, int quality) {
		if (bmp == null) return "";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Always JPEG, so any transparency is lost; NO_WRAP keeps the Base64 on one line, which
		// JSON values need.
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	public static Bitmap decodeBase64(String s) {
		try {
			byte[] b = Base64.decode(verifyNull(s), Base64.DEFAULT);
			// Valid Base64 that is not an image decodes to a null Bitmap.
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) return null;
		// A file URI already holds the path.
		if ("file".equals(uri.getScheme())) return uri.getPath();
		Cursor cursor = null;
		try {
			// Asks the content provider for the media DATA column; if the query throws or finds no
			// row, the URI's own path is returned.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
		} catch (Exception e) {
			treatException(e, TAG, "getRealPathFromURI", verifyNull(uri));
		} finally {
			if (cursor != null) cursor.close();
		}
		return uri.getPath();
	}

	/** Question images take the screen's width, option images a third of it. */
	public static ViewGroup.LayoutParams imagemResolucaoTela(Context context, String kind) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int size = "Q".equals(kind) ? width : width / 3;
		// On a screen 1080 pixels wide, kind Q gives 1080 by 540 and any other kind gives 360 by
		// 360.
		return new LinearLayout.LayoutParams(size, "Q".equals(kind) ? size / 2 : size);
	}

	// ------------------------------------------------------------------ UI helpers

	public static int convertPxToDp(Context context, int px) {
		// density is a float, so the division is not an integer one: at density 2.0, 101 px gives
		// round(50.5), which is 51 dp.
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	public static int convertDpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static String cutString(String s, int max, boolean ellipsis) {
		String r = verifyNull(s);
		if (r.length() <= max) return r;
		// With ellipsis the result is still max chars long: "abcdefgh" with max 5 gives "ab...",
		// and any max below 3 gives "...".
		return ellipsis ? r.substring(0, Math.max(0, max - 3)) + "..." : r.substring(0, max);
	}

	public static void hideKeybord(View v) {
		if (v == null) return;
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static int calculatePercentage(int part, int total) {
		// Integer division truncates, so 2 of 3 gives 66; a total of 0 or less gives 0.
		return total <= 0 ? 0 : part * 100 / total;
	}

	public static void setSlidingMenuChatCounter(int value) {
		slidingMenuChatCounter = value;
	}

	public static int getSlidingMenuChatCounter() {
		return slidingMenuChatCounter;
	}

	// ------------------------------------------------------------------ alarms and notifications

	/**
	 * Posts a notification with extras' "title" and "body". pi opens it (or ActLogin when
	 * openDefaultApp or pi is null); cancelNotification only removes notification id.
	 */
	public static void notify(Context context, int icon, Bundle extras, PendingIntent pi,
			boolean deleteActualNotifications, boolean openDefaultApp, boolean cancelNotification,
			boolean autoCancel, int notificationId) {
		remember(context);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with the same id is removed before posting; with cancelNotification the
		// method stops right after that.
		if (deleteActualNotifications || cancelNotification) nm.cancel(notificationId);
		if (cancelNotification) return;
		if (openDefaultApp || pi == null) {
			Intent i = new Intent(context, ActLogin.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The notification id also serves as request code, and FLAG_UPDATE_CURRENT replaces
			// the extras of an earlier PendingIntent with the same code.
			pi = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		String title = extras == null ? "" : verifyNull(extras.getString("title"));
		String body = extras == null ? "" : verifyNull(extras.getString("body"));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon == 0 ? R.drawable.ic_launcher : icon)
				.setContentTitle(title)
				.setContentText(body)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
				.setAutoCancel(autoCancel)
				.setContentIntent(pi);
		// The company drawable is turned into a bitmap so it can serve as the large icon; a null
		// drawable leaves the notification without one.
		Bitmap large = drawableToBitmap(ConfigEmpresaResources.EMPSA_APP_LNG_DRAWABLE_instance(context));
		if (large != null) builder.setLargeIcon(large);
		nm.notify(notificationId, builder.build());
		// The notification id is logged as the action code.
		addLogNotificacoes(notificationId, LogNotificacoes.Descricoes.ALARME_EXIBIDO, LogNotificacoes.Tipos.OK);
	}

	/** The alarm of one action: equal for setupAlarm and removeAlarm, the action's code as request code. */
	private static PendingIntent alarmIntent(Context context, Bundle extras) {
		Intent intent = new Intent(context, ReceiverAlerts.class);
		if (extras != null) intent.putExtras(extras);
		// The action code is the request code, so a second setupAlarm for the same cdAcspa
		// replaces the earlier alarm; extras without a numeric code all share request code 0.
		int requestCode = extras == null ? 0 : verifyIntNull(extras.getString("cdAcspa"));
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void setupAlarm(Context context, Calendar when, Bundle extras) {
		remember(context);
		int cdAcspa = extras == null ? 0 : verifyIntNull(extras.getString("cdAcspa"));
		// Format 1 falls to the default pattern, day-first date and time with seconds, and is used
		// only for the log.
		String prevista = calendarToString(when, 1);
		// When the cap is reached, the alarm is not armed and only an error entry is logged.
		if (count >= MAX_ALARMS) {
			addLogNotificacoes(cdAcspa, LogNotificacoes.Descricoes.ALARME_EXCEDEU_LIMITE, LogNotificacoes.Tipos.ERRO, prevista);
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), alarmIntent(context, extras));
		count++;
		addLogNotificacoes(cdAcspa, LogNotificacoes.Descricoes.ALARME_CRIADO, LogNotificacoes.Tipos.OK, prevista);
	}

	public static void removeAlarm(Context context, Calendar when, Bundle extras) {
		remember(context);
		// The PendingIntent is rebuilt from the same extras setupAlarm used, so the alarm is found
		// only when cdAcspa matches.
		PendingIntent pi = alarmIntent(context, extras);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		// Cancelling the PendingIntent itself also keeps any other holder of it from firing it
		// later.
		pi.cancel();
		// when serves only as the planned time in the log entry.
		addLogNotificacoes(extras == null ? 0 : verifyIntNull(extras.getString("cdAcspa")),
				LogNotificacoes.Descricoes.ALARME_CANCELADO, LogNotificacoes.Tipos.OK, calendarToString(when, 1));
	}

	/** A daily alarm at midnight that makes ReceiverAlerts re-create the plan's alarms. */
	public static void setTriggerMidnightSchedule(Context context) {
		remember(context);
		Intent intent = new Intent(context, ReceiverAlerts.class);
		intent.setAction(MIDNIGHT_ACTION);
		intent.putExtra("midnight", true);
		// FLAG_UPDATE_CURRENT with request code 0 and the midnight action rebuild the same
		// PendingIntent on every call, so a new setRepeating replaces the earlier one instead of
		// adding a second alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// The first trigger is always the next midnight, so it never lies in the past, even when
		// this runs right at midnight.
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(
				AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}

	// ------------------------------------------------------------------ background refreshes

	/**
	 * Downloads the companies of the chosen token that changed since the last sync and stores them;
	 * returns them, or null when nothing changed or the server did not answer.
	 */
	public static Object refreshEmpresa(Context context) {
		// The host row of the current environment holds the external company code; without that
		// row no request is sent.
		EmpresaUrl host = new br.com.telrenor.healthmapandroid.dao.DAOEmpresaUrl(context)
				.getEmpresaUrl(AMBIENTE_2, EmpresaUrl.CHAVE.HOST.toString());
		if (host == null) return null;
		JsonObject json = new JsonObject();
		json.addProperty("cdEmpresaExtrn", verifyNull(host.getCdEmpresaExtrn()));
		// The last sync date goes to the server, so only companies changed since then come back.
		json.addProperty("dtEmpsaSync", verifyNull(Empsa.dataAtualizacao(context)));
		String payload = postForPayload(context, "/rest/syncronize/getEmpresas/", json);
		if (payload == null) return null;
		try {
			JsonArray arr = new JsonParser().parse(payload).getAsJsonArray();
			// An empty array means nothing changed and returns null, the same as a failure.
			if (arr.size() == 0) return null;
			ArrayList<Empsa> list = new ArrayList<Empsa>();
			String now = getActualDate(3);
			for (JsonElement el : arr) {
				JsonObject o = el.getAsJsonObject();
				Empsa e = new Empsa();
				e.setCd_empsa(str(o, "cdEmpsa"));
				e.setNm_empsa(str(o, "nmEmpsa"));
				e.setNm_empsa_ctsna(str(o, "nmEmpsaCtsna"));
				e.setSt_empsa(str(o, "stEmpsa"));
				e.setCd_qtnro(str(o, "cdQtnro"));
				e.setId_qtnro_dfult(str(o, "idQtnroDfult"));
				e.setId_qtnro_off(str(o, "idQtnroOff"));
				e.setDs_termof(str(o, "dsTermo"));
				e.setId_empsa_tpcds(str(o, "idEmpsaTpcds"));
				e.setDs_empsa_ident_help(str(o, "dsEmpsaIdentHelp"));
				// Each downloaded company is stored with N in this flag and with the current time,
				// in format 3, as its sync date.
				e.setId_empsa_qtnro_downd("N");
				e.setDt_empsa_sync(now);
				list.add(e);
			}
			// Rows are written only after the whole array has been parsed, so a bad element leaves
			// storage untouched; deleting each code before adding it acts as an insert-or-replace.
			for (Empsa e : list) {
				e.delete(context, e.getCd_empsa());
				e.add(context);
			}
			return list;
		} catch (Exception e) {
			treatException(e, TAG, "refreshEmpresa", payload);
			return null;
		}
	}

	/** Replaces the stored questionnaires of the offline registration with the server's. */
	public static void refreshQuestionario(Context context) {
		JsonObject json = new JsonObject();
		EmpresaUrl host = new br.com.telrenor.healthmapandroid.dao.DAOEmpresaUrl(context)
				.getEmpresaUrl(AMBIENTE_2, EmpresaUrl.CHAVE.HOST.toString());
		// Unlike refreshEmpresa, a missing host still sends the request, with an empty company
		// code.
		json.addProperty("cdEmpresaExtrn", host == null ? "" : verifyNull(host.getCdEmpresaExtrn()));
		String payload = postForPayload(context, "/rest/syncronize/getQuestionarios/", json);
		if (payload == null) return;
		try {
			JsonArray arr = new JsonParser().parse(payload).getAsJsonArray();
			Qtnro q = new Qtnro();
			// The payload is parsed before this delete, so a reply that is not an array leaves the
			// stored questionnaires as they were.
			q.delete(context, null);
			q.addListQtnro(context, arr);
		} catch (Exception e) {
			treatException(e, TAG, "refreshQuestionario", payload);
		}
	}

	public static boolean isRunningRefreshCentral() {
		return runningRefreshCentral;
	}

	/**
	 * In the background, refreshes what the menu and the plan's screens read besides the plan: the
	 * level (nvlpr), the health risks (ricsd), the specialists and the campaigns.
	 */
	public static void refreshCentral(final Context context, final String cdPlaac) {
		// A call made while a refresh is running is dropped, not queued.
		if (runningRefreshCentral) return;
		runningRefreshCentral = true;
		// The thread holds the application context, so no activity is kept alive while it runs.
		final Context ctx = context.getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				try {
					JsonObject json = userJson(ctx);
					json.addProperty("cdPlaac", verifyNull(cdPlaac));
					// The four refreshes run one after another inside a single try, so an
					// exception in one skips those after it.
					refreshNvlpr(ctx, postForPayload(ctx, "/rest/syncronize/requestNivelPontuacao/", json));
					refreshRicsd(ctx, postForPayload(ctx, "/rest/syncronize/requestRiscos/", json));
					// The specialists come from Acspa's own request, using the client id stored in
					// the JSON built above.
					refreshEspecialistas(ctx, json.get("userUniqueId").getAsString());
					refreshCampanhas(ctx, postForPayload(ctx, "/rest/syncronize/requestCampanhas/", json));
				} catch (Exception e) {
					treatException(e, TAG, "refreshCentral", cdPlaac);
				} finally {
					// The flag is cleared even after an exception, so a later call can start a new
					// refresh.
					runningRefreshCentral = false;
				}
			}
		}).start();
	}

	private static void refreshNvlpr(Context ctx, String payload) {
		// A failed or empty reply leaves the stored level as it is.
		if (payload == null || payload.isEmpty()) return;
		JsonObject o = new JsonParser().parse(payload).getAsJsonObject();
		Nvlpr n = new Nvlpr();
		n.setCdNvlpr(str(o, "cdNvlpr"));
		n.setNmNvlpr(str(o, "nmNvlpr"));
		n.setNoNvlprPorcentagem(str(o, "noNvlprPorcentagem"));
		if (!str(o, "imgNvlpr").isEmpty()) {
			// The Base64 image is decoded and saved unscaled as JPEG in a file named after the
			// level's code, and the file's path is what the level stores.
			n.setImgNvlpr(saveImage(ctx, decodeBase64(str(o, "imgNvlpr")), "nvlpr_" + n.getCdNvlpr(), "", 100, 0, 0));
		}
		n.addUnique(ctx);
	}

	private static void refreshRicsd(Context ctx, String payload) {
		if (payload == null) return;
		JsonArray arr = new JsonParser().parse(payload).getAsJsonArray();
		// The array is parsed before this delete, so a reply that is not an array keeps the stored
		// risks; after that the whole set is replaced.
		new Ricsd().deleteAllWithDrawable(ctx, null);
		for (JsonElement el : arr) {
			JsonObject o = el.getAsJsonObject();
			Ricsd r = new Ricsd();
			r.setCdRicsd(str(o, "cdRicsd"));
			r.setNmRicsd(str(o, "nmRicsd"));
			if (!str(o, "imgRicsd").isEmpty()) {
				r.setImgRicsd(saveImage(ctx, decodeBase64(str(o, "imgRicsd")), "ricsd_" + r.getCdRicsd(), "", 100, 0, 0));
			}
			r.add(ctx);
		}
	}

	private static void refreshEspecialistas(Context ctx, String uid) {
		StringBuilder sb = new StringBuilder();
		// The reply goes through the envelope reader in raw mode, and a failed reply keeps the
		// stored specialists.
		if (!extractResultFromJson(sb, new Acspa().getEspecialistas(ctx, uid), true)) return;
		ArrayList<Especialista> list = new ArrayList<Especialista>();
		for (JsonElement el : new JsonParser().parse(sb.toString()).getAsJsonArray()) {
			JsonObject o = el.getAsJsonObject();
			Especialista e = new Especialista();
			e.setCodigoPessoa(verifyIntNull(str(o, "codigoPessoa")));
			e.setCodigoEspecialidade(verifyIntNull(str(o, "codigoEspecialidade")));
			e.setNome(str(o, "nome"));
			list.add(e);
		}
		DAOEspecialista dao = new DAOEspecialista(ctx);
		// The new list is built in full before clear(), so a parse error above keeps the old
		// specialists.
		dao.clear();
		dao.add(list);
	}

	/** Adds the campaigns not stored yet; a stored one keeps its status. */
	private static void refreshCampanhas(Context ctx, String payload) {
		if (payload == null) return;
		for (JsonElement el : new JsonParser().parse(payload).getAsJsonArray()) {
			JsonObject o = el.getAsJsonObject();
			// Codes already stored are skipped, so none of a stored campaign's fields, its status
			// included, are overwritten.
			if (Campanha.getCampanha(ctx, str(o, "codigo")) != null) continue;
			Campanha c = new Campanha();
			c.setCodigo(str(o, "codigo"));
			c.setNome(str(o, "nome"));
			c.setDescricao(str(o, "descricao"));
			c.setQuestionario(str(o, "questionario"));
			// An empty status leaves the default status of the new Campanha object.
			if (!str(o, "status").isEmpty()) c.setStatus(str(o, "status"));
			c.add(ctx);
		}
	}

	/** Downloads the action's attachments that are listed but not here yet (id_acao_sync 'N'). */
	public static void refreshFileAcspa(Context context, String cdAcspa) {
		ArrayList<Anxac> pending = Anxac.refresh(context, verifyNull(cdAcspa), "", "N", false, false, "");
		// null means there is nothing to fetch.
		if (pending == null) return;
		HttpUtil web = new HttpUtil();
		CDatabase db = new CDatabase(context);
		try {
			for (Anxac ax : pending) {
				String name = verifyNull(ax.getDs_anxac());
				// The name is URL-encoded so spaces and symbols survive in the query string.
				byte[] bytes = download(web.buildUrl(context, "/cdownload?table=ANXAC&id=" + cdAcspa
						+ "&file=" + URLEncoder.encode(name, "UTF-8")));
				// A failed download is skipped and keeps N, so a later call tries it again.
				if (bytes == null) continue;
				// Characters other than letters, digits, dot, underscore and hyphen become _, so
				// "a b/c.pdf" is saved as ANXAC_ plus the action code plus _a_b_c.pdf.
				File file = fileFor(context, "ANXAC_" + cdAcspa + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"), "");
				try (OutputStream os = new FileOutputStream(file)) {
					os.write(bytes);
				}
				ContentValues values = new ContentValues();
				values.put("ds_anxac_url", file.getAbsolutePath());
				values.put("id_acao_sync", "S");
				// The row is matched on action, original name and N, so it is marked S with the
				// local path only once.
				db.getWritableDatabase().update("anxac", values, "cd_acspa = ? and ds_anxac = ? and id_acao_sync = 'N'",
						new String[]{verifyNull(cdAcspa), name});
			}
		} catch (Exception e) {
			// An exception ends the loop; attachments handled before it keep their S and their
			// path.
			treatException(e, TAG, "refreshFileAcspa", cdAcspa);
		} finally {
			// The database helper is closed on every path, errors included.
			db.close();
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		// A missing key or a JSON null gives an empty string; numbers and booleans come back as
		// text, so 12 gives "12".
		return (e == null || e.isJsonNull()) ? "" : e.getAsString();
	}
}
