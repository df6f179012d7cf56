// Stand-in output of the maker's servers: plain PDFs, PNG maps, e-mails written to the outbox
// folder instead of being sent, and the encrypted branding container the rep data points to.
package stubs.webservice;

import com.google.gson.JsonObject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static stubs.webservice.StubWebService.*;

/**
 * Produces the files the imitated servers hand out: Pdf keeps one content stream per page (page
 * must be called before text, which writes to the last page), and bytes wraps those streams with a
 * catalog, a pages list and one Helvetica font, recording each object's offset for the
 * cross-reference table. map draws a PNG and mail writes .eml files to the outbox. buildContainer
 * must run before serveContainer, which reads the zip file it leaves in a static field.
 */
final class Docs {

  /** The same literal as Configuration.ZIP_PASSWORD in the app. */
  static final String ZIP_PASSWORD = "<ZIP_PASSWORD>";
  static final String FROM = "no-reply@127.0.0.1";
  private static File zip;
  private static int mails;

  /** A PDF of Helvetica text on letter-size pages. */
  static final class Pdf {
    private final List<StringBuilder> pages = new ArrayList<>();

    Pdf page() {
      pages.add(new StringBuilder());
      return this;
    }

    Pdf text(double x, double y, int size, String s) {
      String t = s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^\\x20-\\xff]", "?");
      pages.get(pages.size() - 1).append("BT /F1 " + size + " Tf " + x + " " + y + " Td (" + t + ") Tj ET\n");
      return this;
    }

    /** A title, then the lines running on over as many pages as they need. */
    Pdf lines(String title, List<String> lines) {
      page().text(50, 750, 16, title);
      double y = 720;
      for (String l : lines) {
        if (y < 50) {
          page();
          y = 750;
        }
        text(50, y, 10, l);
        y -= 14;
      }
      return this;
    }

    byte[] bytes() {
      List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "",
          "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
      String kids = "";
      for (StringBuilder content : pages) {
        kids += (objects.size() + 1) + " 0 R ";
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
            + (objects.size() + 2) + " 0 R >>");
        objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
      }
      objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
      StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
      for (int i = 0; i < objects.size(); i++) {
        xref.append(String.format("%010d 00000 n \n", out.length()));
        out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
      }
      int start = out.length();
      out.append(xref).append("trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
      return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
  }

  /** A PNG map of the subject (red) among the other properties (blue); no text, so no fonts are needed. */
  static byte[] map(JsonObject subject, List<JsonObject> others) {
    List<JsonObject> all = new ArrayList<>(others);
    all.add(subject);
    double[] lat = all.stream().mapToDouble(p -> num(p, "lat")).sorted().toArray(), lon = all.stream().mapToDouble(p -> num(p, "lon")).sorted().toArray();
    double scale = 280 / Math.max(0.0005, Math.max(lat[lat.length - 1] - lat[0], lon[lon.length - 1] - lon[0]));
    BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 320, 320);
    for (JsonObject p : all) {
      int x = 20 + (int) ((num(p, "lon") - lon[0]) * scale), y = 300 - (int) ((num(p, "lat") - lat[0]) * scale);
      g.setColor(p == subject ? Color.RED : Color.BLUE);
      g.drawRect(x - 6, y - 6, 12, 12);
      g.fillRect(x - 2, y - 2, 4, 4);
    }
    g.dispose();
    return png(img);
  }

  private static byte[] png(BufferedImage img) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "png", out);
      return out.toByteArray();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  static void mail(String to, String subject, String text, String fileName, String type, byte[] data) {
    mail(FROM, to, subject, text, fileName, type, data);
  }

  /** Writes the message the server would send as one MIME file, {time}-webservice-{n}.eml, in the outbox. */
  static synchronized void mail(String from, String to, String subject, String text, String fileName, String type, byte[] data) {
    String b = "=_part_" + System.nanoTime(), plain = "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + text + "\r\n";
    ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
    String m = "From: " + from + "\r\nTo: " + to + "\r\nSubject: " + subject + "\r\nDate: "
        + DateTimeFormatter.RFC_1123_DATE_TIME.format(now) + "\r\nMIME-Version: 1.0\r\n" + (data == null ? plain
        : "Content-Type: multipart/mixed; boundary=\"" + b + "\"\r\n\r\n--" + b + "\r\n" + plain + "--" + b + "\r\nContent-Type: "
        + type + "; name=\"" + fileName + "\"\r\nContent-Disposition: attachment; filename=\"" + fileName
        + "\"\r\nContent-Transfer-Encoding: base64\r\n\r\n" + Base64.getMimeEncoder().encodeToString(data) + "\r\n--" + b + "--\r\n");
    try {
      Files.writeString(new File(outbox, DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS").format(now)
          + "-webservice-" + ++mails + ".eml").toPath(), m);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
  * Copies stubs/webservice/container into a folder named like the zip (branding), adds
  * placeholder drawables, and zips it with the app's container password.
  */
  static void buildContainer() throws Exception {
    File work = new File(System.getProperty("stub.container.dir", "target/stub-container"));
    if (work.exists()) try (Stream<Path> s = Files.walk(work.toPath())) {
      s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }
    Path src = new File(dir, "container").toPath(), root = new File(work, "branding").toPath();
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path to = root.resolve(src.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(to);
        else Files.copy(p, to);
      }
    }
    Object[] images = {"header", 0x1F4E79, 240, 60, "header_light", 0xF2F2F2, 240, 60, "bg", 0xDCE6F0, 90, 160, "icon", 0xE07B00, 48, 48};
    for (String density : new String[]{"hdpi", "xhdpi", "xxhdpi"}) {
      File folder = new File(root.toFile(), "android/drawable-" + density);
      folder.mkdirs();
      for (int i = 0; i < images.length; i += 4) {
        BufferedImage img = new BufferedImage((Integer) images[i + 2], (Integer) images[i + 3], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((Integer) images[i + 1]));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        Files.write(new File(folder, images[i] + ".png").toPath(), png(img));
      }
    }
    ZipParameters params = new ZipParameters();
    params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
    params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
    params.setEncryptFiles(true);
    params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
    params.setPassword(ZIP_PASSWORD);
    zip = new File(work, "branding.zip");
    new ZipFile(zip).addFolder(root.toFile(), params);
  }

  /** GET or HEAD /containers/branding.zip, with the Last-Modified an S3 HEAD would give. */
  static void serveContainer(Req r) throws IOException {
    // S3 answers a missing key with an XML error document, but here the 404 body is only the plain
    // text NoSuchKey.
    if (!r.path.equals("/containers/" + zip.getName())) {
      r.send(404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
      return;
    }
    r.x.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(zip.lastModified()), ZoneOffset.UTC)));
    // For a simple upload S3 gives the MD5 of the content as the ETag. Here the tag is the length
    // XOR the modification time, so the same content rebuilt at another time gets a new tag.
    r.x.getResponseHeaders().set("ETag", "\"" + Long.toHexString(zip.length() ^ zip.lastModified()) + "\"");
    r.send(200, "application/zip", Files.readAllBytes(zip.toPath()));
  }
}
