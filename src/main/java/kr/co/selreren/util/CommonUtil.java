/*
 * Static helpers for Android code: building and parsing URL query strings, hex MD5 and SHA-256
 * digests of strings and files, path splitting and collision-free file naming, readable size text,
 * Base64 encoding of files and images, and MIME type lookups. The methods keep no state apart from
 * the size constants. formatSize uses those constants as unit thresholds, and imageToBase64 uses
 * megabyte as its 1 MiB cutoff. getAvailablePath builds on getExtension and removeExtension,
 * isMd5Match on fileMd5, and imageToBase64 falls back to fileToBase64.
 */
package kr.co.selreren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class CommonUtil {
   /**
    * These are binary units, each 1024 times the one before, so megabyte is 1,048,576 bytes.
    */
   public static final double kilobyte = 1024;
   public static final double megabyte = kilobyte * 1024;
   public static final double gigabyte = megabyte * 1024;
   public static final double terabyte = gigabyte * 1024;

   /**
    * 문자열에 defaultString을 설정하고 문자열이 없을 경우는 defaultString을 설정한다.
    *
    * @param string
    * @param defaultString
    */
   public static String firstNonEmpty(String string, String defaultString) {
      // Null and "" both count as missing, but a string of spaces is returned as given.
      return Strings.isNullOrEmpty(string) ? defaultString : string;
   }

   /**
    * Joins the entries as key=value pairs separated by '&', in the map's iteration order, with no
    * leading '?'. Only values are URL-encoded and keys are written as they are. For example, {q:
    * "a b"} gives "q=a%20b".
    */
   public static String buildQueryString(Map<String, String> params) {
      StringBuffer sbValue = new StringBuffer();

      for (Map.Entry<String, String> entry : params.entrySet()) {
         String key = entry.getKey();
         String value = entry.getValue();
         try {
            // URLEncoder writes a space as '+', so it is swapped for %20. A literal plus is
            // already encoded as %2B and is not touched. If encoding throws, the unencoded value
            // is appended.
            value = URLEncoder.encode(value, "utf-8").replace("+", "%20");
         } catch (Exception e) {
            e.printStackTrace();
         }
         // Every pair except the first gets an '&' before it.
         if (sbValue.length() > 0) {
            sbValue.append("&");
         } else {
            sbValue.append("");
         }
         sbValue.append(key);
         sbValue.append("=");
         sbValue.append(value);
      }
      return sbValue.toString();
   }


   /**
    * Accepts either a full URL or a bare query. When a '?' is present, only the segment after the
    * first '?' is parsed; otherwise the whole string is. Keys and values are URL-decoded, so '+'
    * becomes a space. For example, "x?a=1&b=%20" gives {a=1, b=" "}.
    */
   public static Map parseQueryString(String query) {
      Map map = new HashMap();
      String[] lineSplit = query.split("\\?");
      if (lineSplit.length > 1) {
         lineSplit = lineSplit[1].split("&");
      } else {
         lineSplit = query.split("&");
      }
      for (String item : lineSplit) {
         String[] pair = null;
         try {
            // split("=") drops trailing empty pieces, so "a=" yields one element and a value of
            // "". For "a=b=c", only "b" is kept as the value.
            pair = item.split("=");
            String key = URLDecoder.decode(pair[0], "UTF-8");
            String value = URLDecoder.decode(pair.length > 1 ? pair[1] : "", "UTF-8");
            if (key != null && !key.equals("") && value != null) {
               // For a repeated key, the later pair wins, and pairs with an empty key are skipped. A
               // pair without a value ("a" or "a=") gives "".
               map.put(key, value);
            }
         } catch (UnsupportedEncodingException e) {
         }
      }
      return map;
   }


   /**
    * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
    * digits, or "" if MD5 is unavailable.
    */
   public static String md5(String data) {
      String result = "";

      MessageDigest md = null;
      try {
         md = MessageDigest.getInstance("MD5");
         md.update(data.getBytes());

         byte[] digest = md.digest();
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < digest.length; ++i) {
            // Adding 0x100 always gives a three-digit hex number, and substring(1) drops the
            // leading '1'. Each byte therefore becomes exactly two digits with its leading zero
            // kept: byte 0x0a becomes 0x10a, then "10a", then "0a".
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
         }
         result = sb.toString();
      } catch (NoSuchAlgorithmException e) {
      }

      return result;
   }

   /**
    * Follows the same steps as md5 and returns 64 lowercase hex digits.
    */
   public static String sha256(String data) {
      String result = "";

      MessageDigest md = null;
      try {
         md = MessageDigest.getInstance("SHA-256");
         md.update(data.getBytes());

         byte[] digest = md.digest();
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < digest.length; ++i) {
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
         }
         result = sb.toString();
      } catch (NoSuchAlgorithmException e) {
      }

      return result;
   }

   /**
    * Returns the text after the last '/', or the whole path if it has none, and null gives "".
    * Because split drops trailing empty pieces, "a/b/" gives "b".
    */
   public static String getFileName(String path) {
      String fileName = "";
      if (path == null) {
         return fileName;
      }
      String[] splitName = path.split("/");
      fileName = splitName[splitName.length - 1];

      return fileName;

   }

   /**
    * Returns the suffix from the last '.', dot included, so "a/b.txt" gives ".txt". That dot may
    * sit in a folder name, which is why getAvailablePath checks its position first.
    */
   public static String getExtension(String path) {
      int position = path.lastIndexOf('.');
      return path.substring(position, path.length());

   }

   /**
    * Returns everything before the last '.', so "a/b.txt" gives "a/b".
    */
   public static String removeExtension(String path) {
      int position = path.lastIndexOf('.');
      return path.substring(0, position);
   }


   /**
    * @param path 확장자를 포함한 파일명 (예: /sdcard/data/a.txt)
    * @return 파일이 이미 있다면 a.txt -> a_index.txt 을 만들어 경로를 반환하며 (예: a_1.txt)
    * 파일이 없으면 인수로 받은 경로를 반환한다. (예: /sdcard/data/a.txt)
    */

   public static String getAvailablePath(String path) {
      // Because the extension keeps its dot, the index goes before it. A name with no '.' (a folder,
      // a file without extension) gets the index at its end.
      boolean hasExtension = path.lastIndexOf('.') > path.lastIndexOf('/');
      String extension = hasExtension ? getExtension(path) : "";
      String fileNameWhithoutExt = hasExtension ? removeExtension(path) : path;

      File basefile = new File(path);

      // A free path is returned unchanged in absolute form. Otherwise indexes 1, 2, and so on are
      // tried until a name does not exist. For example, with a.txt and a_1.txt present, the result
      // ends in a_2.txt.
      if (basefile.exists()) {
         int index = 1;
         File newFile = basefile;
         while (true) {
            newFile = new File(fileNameWhithoutExt + "_" + index + extension);
            if (!newFile.exists()) {
               break;
            }
            index++;
         }
         basefile = newFile;
      }
      return basefile.getAbsolutePath();
   }

   /**
    * Picks the largest unit the size reaches and prints at most two decimals, using the default
    * locale's grouping. For example, 1536 is below megabyte, so k = 1.5 and the text is "1.5 KB";
    * 1023 gives "1,023 Byte(s)".
    */
   public static String formatSize(long size) {
      String hrSize = null;

      DecimalFormat dec = new DecimalFormat();
      dec.setMaximumFractionDigits(2);

      double b = size;
      double k = size / kilobyte;
      double m = size / megabyte;
      double g = size / gigabyte;
      double t = size / terabyte;

      if (size < kilobyte) {
         hrSize = dec.format(b).concat(" Byte(s)");
      } else if (size < megabyte) {
         hrSize = dec.format(k).concat(" KB");
      } else if (size < gigabyte) {
         hrSize = dec.format(m).concat(" MB");
      } else if (size < terabyte) {
         hrSize = dec.format(g).concat(" GB");
      } else {
         hrSize = dec.format(t).concat(" TB");

      }

      return hrSize;
   }

   /**
    * The comparison ignores case because fileMd5 returns lowercase hex and the expected value may
    * be uppercase. When the file cannot be opened, fileMd5 returns null and the result is false.
    */
   public static boolean isMd5Match(String md5, File file) {
      if (md5 == null || md5.equals("") || file == null) {
         return false;
      }
      String fileMD5 = CommonUtil.fileMd5(file);
      boolean matches = false;
      if (fileMD5 != null) {
         matches = fileMD5.equalsIgnoreCase(md5);
      }

      return matches;
   }

   /**
    * Streams the file through MD5 in 8 KiB chunks, so a large file is never held whole in memory.
    * Returns null if MD5 is unavailable or the file cannot be opened.
    */
   public static String fileMd5(File file) {
      String digest = null;

      MessageDigest md;
      try {
         md = java.security.MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
         return digest;
      }


      InputStream in;
      try {
         in = new FileInputStream(file);
      } catch (FileNotFoundException e) {
         return digest;
      }

      byte[] bytes = new byte[8192];
      int byteCount;
      try {
         // read returns -1 at end of stream, and this loop also stops on a zero-length read.
         while ((byteCount = in.read(bytes)) > 0) {
            md.update(bytes, 0, byteCount);
         }

         byte[] md5Data = md.digest();
         // Signum 1 keeps the number positive. toString(16) drops leading zero digits, which is
         // why the result is padded below.
         BigInteger bigInt = new BigInteger(1, md5Data);

         // Fill to 32 chars
         digest = String.format("%32s", bigInt.toString(16)).replace(' ', '0');
      } catch (IOException e) {
         // fail on exception
         digest = "00000000000000000000000000000000";
      } finally {
         try {
            // Closing in finally covers both the success path and the read-error path.
            in.close();
         } catch (IOException e) {
         }
      }

      return digest;
   }

   // 파일 Base64 변환함수
   public static String fileToBase64(File file) {
      // Reads the whole file into memory before encoding it. On a read error "" is returned, and
      // if closing either stream throws, null is returned.
      String imgString = new String();
      FileInputStream fis = null;
      ByteArrayOutputStream bos = null;
      try {
         fis = new FileInputStream(file);
         bos = new ByteArrayOutputStream();
         byte[] buf = new byte[1024];
         int n = 0;
         while ((n = fis.read(buf)) != -1) {
            bos.write(buf, 0, n);
         }

         byte[] imgBytes = bos.toByteArray();
         // Base64.DEFAULT inserts line breaks every 76 characters. The whole file is held in memory
         // first.
         imgString = Base64.encodeToString(imgBytes, Base64.DEFAULT);// base64 로 변환
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            fis.close();
            bos.close();
         } catch (Exception e) {
            e.printStackTrace();
            // A return inside finally overrides the earlier result, so any exception while closing
            // makes the method return null.
            return null;
         }
      }
      return imgString;
   }

   // 이미지 Base64 변환함수
   public static String imageToBase64(File file) {
      String strResult;

      // Files under 1 MiB keep their original format, and larger ones are re-encoded as JPEG (or
      // kept as they are when they do not decode as an image).
      if (file.length() < megabyte) { // 1M 미만이면
         strResult = fileToBase64(file); // 그대로 변환하고
      } else { // 넘으면 줄여서 변환
         // The first pass decodes only the bounds, which reads width and height without allocating
         // pixels. The flag is then reset so the second decode produces a bitmap.
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(file.getPath(), options);
         options.inJustDecodeBounds = false;

         // The longer side chooses the sample size. For example, a 4000x3000 image falls in the
         // 3000 to 6000 band, so inSampleSize 8 decodes it at 500x375.
         int scale = Math.max(options.outWidth, options.outHeight);

         if (scale <= 1000) {
            options.inSampleSize = 1;
         } else if (scale > 1000 && scale <= 3000) {
            options.inSampleSize = 4;
         } else if (scale > 3000 && scale <= 6000) {
            options.inSampleSize = 8;
         } else if (scale > 6000) {
            options.inSampleSize = 16;
         }

         Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
         // A null bitmap means the file did not decode as an image, so its raw bytes are encoded
         // instead.
         if (bitmap == null) {
            return fileToBase64(file);
         }

         ByteArrayOutputStream out = new ByteArrayOutputStream();
         // The size reduction comes from the sampling above, while quality 100 keeps the most
         // detail. JPEG has no alpha channel, so any transparency is lost.
         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

         strResult = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
      }
      return strResult;
   }

   // 파일 MIME 타입 알아내기
   public static String getMimeType(String url) {
      String type = null;
      // The extension is taken from the URL text, not the file content, and mapped through
      // Android's table; an unknown extension gives null.
      String extension = MimeTypeMap.getFileExtensionFromUrl(url);
      if (extension != null) {
         type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      }
      return type;
   }

   public static String getFileExtension(File file, Context context) {
      Uri uri = Uri.fromFile(file);
      ContentResolver content = context.getContentResolver();
      String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(content.getType(uri));

      return extension;
   }

   /**
    * Returns whatever type the ContentResolver reports for the URI.
    */
   public static String getUriMimeType(Uri partUri, Context context) {
      ContentResolver cr = context.getContentResolver();
      MimeTypeMap.getSingleton();
      return cr.getType(partUri);
   }

}
