/*
 * Collects one feedback submission. Fixed app and device data is captured at construction, while
 * the chosen reason, description, contact, extras and attachments are set through chainable
 * setters. buildRequestBody turns this into a multipart form of identifying fields and a JSON
 * details string. The description, contact and files are included only when the reason includes
 * details or initialShow is true. feedbackTypeId must be set before building, or requireNonNull
 * throws.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackSession {
    private final List<FileAttachment> attachments = new ArrayList<>();
    private final String appVersion;
    private final String type;
    private final String appId;
    private final String appSecret;
    private final String language;
    private final String packageId;
    private final String deviceModel;
    private final String country;
    private String feedbackTypeId;

    /**
     * Set together with the reason id; it decides whether description, contact and files go into
     * the request.
     */
    private boolean includeDetails;
    private String description;
    private String contact;
    private Map extras;

    /**
     * appId, secret and appVersion must be non-null; type may be null, and it is then left out of
     * the details JSON.
     */
    FeedbackSession(Context context, String appId, String secret, String appVersion, String type) {
        Objects.requireNonNull(appId);
        this.appId = appId;
        Objects.requireNonNull(secret);
        this.appSecret = secret;
        Objects.requireNonNull(appVersion);
        this.appVersion = appVersion;
        this.deviceModel = Build.MODEL;
        this.type = type;

        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        // On API 24 and above, the first entry of the configuration's locale list is used. Below
        // 24, or when that list is empty, the deprecated single locale field is the fallback.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList list = configuration.getLocales();
            locale = list.isEmpty() ?  null : list.get(0);
        } else {
            locale = null;
        }

        if (locale == null) {
            //noinspection deprecation
            locale = configuration.locale;
        }

        // Locale.getCountry returns an empty string for a language-only locale, and that empty
        // value is still sent as country.
        this.country = locale.getCountry();
        this.language = locale.getLanguage();
        this.packageId = context.getPackageName();
    }

    /**
     * A null value omits the part entirely rather than sending an empty field.
     */
    private static void addOptionalPart(MultipartBody.Builder builder, String name, String value) {
        if (value == null) return;
        builder.addFormDataPart(name, value);
    }

    private static String guessMimeType(String filename) {
        try {
            String extension = filename.substring(filename.lastIndexOf(".") + 1);
            if (extension.equalsIgnoreCase("png")) {
                return "image/png";
            } else if (!extension.equalsIgnoreCase("jpg") &&
                    !extension.equalsIgnoreCase("jpeg") &&
                    !extension.equalsIgnoreCase("jpe")) {
                if (extension.equalsIgnoreCase("heif")) {
                    return "image/heif";
                } else if (extension.equalsIgnoreCase("svg")) {
                    return "image/svg+xml";
                } else if (extension.equalsIgnoreCase("bmp")) {
                    return "image/bmp";
                } else if (extension.equalsIgnoreCase("webp")) {
                    return "image/webp";
                } else {
                    return extension.equalsIgnoreCase("gif") ? "image/gif" : "image/" + extension;
                }
            } else {
                return "image/jpeg";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "image/*";
        }
    }

    public String getType() {
        return this.type;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getFeedbackTypeId() {
        return this.feedbackTypeId;
    }

    public List<FileAttachment> getAttachments() {
        return this.attachments;
    }

    FeedbackSession setExtras(Map extras) {
        this.extras = extras;
        return this;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    FeedbackSession setFeedbackType(String feedbackTypeId, boolean includeDetails) {
        this.feedbackTypeId = feedbackTypeId;
        this.includeDetails = includeDetails;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    FeedbackSession setContact(String contact) {
        this.contact = contact;
        return this;
    }

    public boolean isIncludeDetails() {
        return this.includeDetails;
    }

    FeedbackSession setDescription(String description) {
        this.description = description;
        return this;
    }


    /**
     * Extras are put after the base fields, so an extras key such as language replaces the base
     * value. Extras keys must be Strings, or the cast fails. If building the JSON throws
     * JSONException, a hand-built string with only the four base fields is used, without type or
     * extras.
     */
    RequestBody buildRequestBody(boolean initialShow, String userId){
        String details = null;
        try {
            JSONObject object = new JSONObject();
            object.put("language", language);
            object.put("package_id", packageId);
            object.put("identifier", userId);
            object.put("system_version", "Android " + Build.VERSION.RELEASE);
            if (getType() != null) {
                object.put("type", getType());
            }

            Map extras = this.extras;
            if (extras != null && !extras.isEmpty()) {
                Iterator i = this.extras.entrySet().iterator();

                while(i.hasNext()) {
                    Map.Entry entry = (Map.Entry)i.next();
                    String key = (String)entry.getKey();
                    Object value = entry.getValue();
                    object.put(key, value);
                }
            }

            details = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (details == null) {
            details = "{\"language\": \"" + this.language + "\", " +
                    "\"package_id\": \"" + this.packageId + "\", " +
                    "\"identifier\": \"" + userId + "\", " +
                    "\"system_version\": \"Android " + Build.VERSION.RELEASE + "\"}";
        }

        MultipartBody.Builder requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_id", this.getAppId())
                .addFormDataPart("app_version", this.appVersion);
        String reasonType = this.feedbackTypeId;
        // Building fails with a NullPointerException until setFeedbackType has supplied a reason
        // id.
        Objects.requireNonNull(reasonType);
        requestBody.addFormDataPart("feedback_type_id", reasonType)
                .addFormDataPart("device", this.deviceModel)
                .addFormDataPart("country", this.country)
                .addFormDataPart("details", details);

        // When neither condition holds, the request carries only the identifying fields and
        // details.
        if (this.isIncludeDetails() || initialShow) {
            addOptionalPart(requestBody, "feedback_desc", this.getDescription());
            addOptionalPart(requestBody, "contact", this.contact);
            for (FileAttachment attachment : this.attachments) {
                String name = attachment.name;
                // Each attachment becomes a separate files part; its display name sets both the
                // upload filename and the guessed MIME type.
                requestBody.addFormDataPart("files", name, RequestBody.create(
                        MediaType.parse(guessMimeType(name)), attachment.file));
            }
        }

        return requestBody.build();
    }

    /**
     * Pairs an upload filename with the file on disk; the name need not match the file's own name,
     * and both must be non-null.
     */
    static final class FileAttachment {
        final File file;
        final String name;

        public FileAttachment(String name, File file) {
            Objects.requireNonNull(name);
            this.name = name;
            Objects.requireNonNull(file);
            this.file = file;
        }
    }
}
