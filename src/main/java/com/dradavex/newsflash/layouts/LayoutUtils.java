/*
 * Shared text and time helpers for ad layouts. They format millisecond durations as countdown
 * strings, turn HTML snippets into styled text, and apply font, color, line limit and outline from
 * a JSON attribute object to text views. One lazily created instance is reached through
 * getInstance, while getSpanFromHTML and getHexColorFromString are static.
 * setFieldTextWithAttributes is the entry point that chains the other text setters in a fixed
 * order.
 */
package com.dradavex.newsflash.layouts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.layouts.layoutcomponents.AutoResizeTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutUtils {
    private static String LOG_TAG = "LayoutUtils";

    // static variable single_instance of type Singleton
    private static LayoutUtils _instance = null;

    private Map<String, Typeface> loadedFonts = new HashMap<String, Typeface>();

    // static method to create instance of Singleton class
    public static LayoutUtils getInstance() {
        // Created on the first call and reused afterwards.
        if (_instance == null) {
            _instance = new LayoutUtils();
        }

        return _instance;
    }

    public String formatTime(long time)
    {
        // Input is in milliseconds, and the remainder below one second is dropped, so anything
        // under 1000 keeps the "00:00:00" default.
        long seconds = time / 1000;
        String formattedTime = "00:00:00";
        if(seconds > 0)
        {
            int day = (int)TimeUnit.SECONDS.toDays(seconds);
            // Each step removes the whole units already counted. For example, 90061000 ms is 90061
            // s, giving 1 day with 3661 s left, then 1 hour with 61 s left, then 1 minute and 1
            // second, formatted as "01:01:01:01".
            long hours = seconds - (day * 86400);
            long hour = TimeUnit.SECONDS.toHours(hours);
            long minutes = hours - (hour * 3600);
            long minute = TimeUnit.SECONDS.toMinutes(minutes);
            long secondsRem = minutes - (minute * 60);
            formattedTime = "";
            // The day field appears only when non-zero, so durations under a day keep the
            // three-field form.
            if(day > 0)
                formattedTime += String.format("%02d:", day);

            formattedTime += String.format("%02d:%02d:%02d", hour, minute, secondsRem);
        }
        return formattedTime;
    }

    public String formatGeneralTime(long time)
    {
        long seconds = time / 1000;
        String formattedTime = "00m";
        if(seconds > 0)
        {
            int day = (int)TimeUnit.SECONDS.toDays(seconds);
            long hours = seconds - (day * 86400);
            long hour = TimeUnit.SECONDS.toHours(hours);
            long minutes = hours - (hour * 3600);
            long minute = TimeUnit.SECONDS.toMinutes(minutes);
            formattedTime = "";
            // Shows only the two largest units. For example, 3720000 ms is 3720 s, with no days
            // and 1 hour, giving "1H 2m". Anything from one second up to a minute gives "0m".
            if(day > 0)
                formattedTime += String.format("%dD %dH", day, hour);
            else if(hour > 0)
                formattedTime += String.format("%dH %dm", hour, minute);
            else
                formattedTime += String.format("%dm", minute);
        }
        return formattedTime;
    }

    public static Spanned getSpanFromHTML(String source)
    {
        // FROM_HTML_MODE_LEGACY on Android N and later keeps the same parsing as the
        // single-argument call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(source,Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    public boolean setFieldText(TextView targetField, String textValue)
    {
        // Returns false, leaving the field unchanged, when there is nothing to show. It returns
        // true only once text has been set.
        if(targetField == null || textValue == null || textValue.isEmpty())
        {
            return false;
        }

        Spanned source = LayoutUtils.getSpanFromHTML(textValue);
        // HTML that renders to no text, such as "<b></b>", also counts as a failure.
        if(source != null && !source.toString().isEmpty()) {
            targetField.setText(source);
        }
        else
        {
            return false;
        }

        return true;
    }

    public void setTextFont(TextView textView)
    {
        if(textView != null) {
            try {
                // The typeface is built from the asset on every call. A missing or unreadable font
                // file falls back to Typeface.DEFAULT.
                Typeface tf = Typeface.createFromAsset(NewsFlash.getInstance().getActivity().getApplicationContext().getResources().getAssets(), "fonts/OpenDyslexic-Bold.otf");
                textView.setTypeface(tf);
            } catch (Exception e) {
                NewsFlash.log(1, LOG_TAG, "Default Asset font exception: " + e.getMessage());
                textView.setTypeface(Typeface.DEFAULT);
            }
        }
        else
        {
            NewsFlash.log(1, LOG_TAG, "Textview is null");
        }
    }

    public void setTextStroke(AutoResizeTextView view, JSONObject data, String colorKey, String widthKey)
    {
        try {
            // Without a stroke color the outline is cleared, with color -1 and width 0, so any
            // earlier outline on the view is removed.
            if(data != null && colorKey != null && !colorKey.isEmpty() && data.has(colorKey))
            {
                int stroke_color = Color.parseColor(getHexColorFromString(data.getString(colorKey)));
                // The default width is 10, and a given width is doubled, so a stroke_width of 2.5
                // becomes 5.
                float stroke_width = 10;
                if(data.has(widthKey))
                {
                    double stroke_width_val = data.getDouble(widthKey);
                    stroke_width = (float)(stroke_width_val * 2);
                }

                view.setStrokeColor(stroke_color);
                view.setStrokeWidth(stroke_width);
            }
            else
            {
                view.setStrokeColor(-1);
                view.setStrokeWidth(0);
            }


        } catch (Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "setTextColor Exception: " + e.getMessage());
        }
    }

    public void setTextColor(TextView textView, String color)
    {
        if(textView != null) {
            try {
                int textColor = Color.parseColor(getHexColorFromString(color));
                textView.setTextColor(textColor);
            } catch (IllegalArgumentException e) {
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "setTextColor Exception: " + e.getMessage());
            }
        }
    }

    public static String getHexColorFromString(String color)
    {
        String hexColor = color;
        // Values not starting with '#' lose their first two characters before '#' is added, so
        // "0xFF8800" becomes "#FF8800".
        if(!color.startsWith("#"))
            hexColor = "#" + color.substring(2);

        return hexColor;
    }

    public boolean setFieldTextWithAttributes(AutoResizeTextView targetField, JSONObject data)
    {
        if(targetField == null || data == null)
        {
            return false;
        }
        try {
            // getString throws JSONException when "text" is missing, which the catch turns into a
            // false return.
            String stringValue = data.getString("text");
            if(stringValue == null || stringValue.isEmpty())
                return false;
            Spanned source = LayoutUtils.getSpanFromHTML(stringValue);
            if(source != null) {
                targetField.setText(source);
            }
            else
                return false;

            // Font is applied before color, line limit and stroke. setTextStroke runs even without
            // stroke keys, so any old outline is reset.
            setTextFont(targetField);

            if(data.has("text_color")) {
                setTextColor(targetField, data.getString("text_color"));
            }

            if(data.has("max_lines"))
                setMaxTextLines(targetField, data.getInt("max_lines"));

            setTextStroke(targetField, data, "stroke_color", "stroke_width");

        } catch (JSONException e) {
            NewsFlash.log(1, LOG_TAG, "Show Native Ad Exception: TextView Text Could not be set" + e.getMessage());
            return false;
        }

        return true;
    }

    public void setMaxTextLines(TextView textView, int maxLines) {
        if(textView != null) {
            textView.setMaxLines(maxLines);
        }
    }
}
