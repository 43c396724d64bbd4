// Plain stand-in for the host platform's class kd.bos.servicehelper.AttachmentServiceHelper: attachments per form, bill and panel in memory.
package kd.bos.servicehelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentServiceHelper {

    /** "form/pk/panel" -> attachments, each with its name and its stored path as url. */
    public static final Map<String, List<Map<String, Object>>> FILES = new HashMap<>();

    public static List<Map<String, Object>> files(String formId, Object pkId, String attachKey) {
        return FILES.computeIfAbsent(formId + "/" + pkId + "/" + attachKey, key -> new ArrayList<>());
    }

    /** Copies whose url is a download url carrying the stored path, encoded twice, as path=. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (Map<String, Object> file : files(formId, pkId, attachKey)) {
            Map<String, Object> attachment = new HashMap<>(file);
            attachment.put("url", "download.do?path=" + encode(encode(String.valueOf(file.get("url")))));
            attachments.add(attachment);
        }
        return attachments;
    }

    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        attachments.forEach(attachment -> files(formId, pkId, attachKey).add(new HashMap<>(attachment)));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
