/*
 * Turns a StatusBarNotification into a NotificationBean, first from the notification's extras
 * Bundle. When that gives neither title nor content, it inflates the notification's content
 * RemoteViews in the posting app's context and reads its TextViews instead. Only clearable,
 * non-ongoing notifications produce a bean; any other notification, or one whose extras cannot be
 * read, yields null. The view path gathers TextViews depth-first and strips clickable, hidden,
 * subtext-sized, blank, clock-like and action-label views. It then takes the view with the largest
 * text as the title and joins the rest as content.
 */
package com.lanbetra.gamebooster_plug_in.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lanbetra.gamebooster_plug_in.Action;
import com.lanbetra.gamebooster_plug_in.R;
import com.lanbetra.gamebooster_plug_in.bean.NotificationBean;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Tries to extract information from status bar notifications.
 * This is based on heuristics and partly implemented using {@code Reflection}.
 * If no {@code NotificationBean} can be built, null is returned.
 */
public final class NotificationBuilder {
    private static final String TAG = "Extractor";

    @Nullable
    private static String removeSpaces(@Nullable CharSequence cs) {
        if (cs == null) {
            return null;
        }
        String s = cs instanceof String ? (String) cs : cs.toString();
        // Trims leading and trailing whitespace and collapses runs of newlines, so "  a\n\n b "
        // becomes "a\n b".
        return s.replaceAll("(\\s+$|^\\s+)", "").replaceAll("\n+", "\n");
    }

    @Nullable
    private static CharSequence removeColorSpans(@Nullable CharSequence cs) {
        if (cs == null) {
            return null;
        }
        if (cs instanceof Spanned) {
            // Copying into a SpannableStringBuilder lets spans be removed without changing the
            // caller's text, and it makes immutable Spanned text editable.
            cs = new SpannableStringBuilder(cs);
        }
        // Plain Strings are not Spannable and are returned unchanged.
        if (cs instanceof Spannable) {
            final Spannable spannable = (Spannable) cs;

            for (CharacterStyle span : spannable.getSpans(0, spannable.length(), TextAppearanceSpan.class)) {
                spannable.removeSpan(span);
            }

            for (CharacterStyle span : spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class)) {
                spannable.removeSpan(span);
            }

            for (CharacterStyle span : spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class)) {
                spannable.removeSpan(span);
            }
        }
        return cs;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public NotificationBean buildNotification(@NonNull Context context, @NonNull StatusBarNotification n) {
        Notification notification = n.getNotification();
        Bundle extras = getExtras(notification);

        NotificationBean notificationBean = null;
        if (extras != null) {
            notificationBean = loadFromExtras(n, extras);
        }

        // The view fallback runs only when a bean exists and both its title and content are empty;
        // a null bean is returned as is.
        if (notificationBean != null && TextUtils.isEmpty(notificationBean.getTitle()) && TextUtils.isEmpty(notificationBean.getContent())) {
            loadFromView(context, n, notificationBean);
        }
        return notificationBean;
    }

    @SuppressLint("NewApi")
    @Nullable
    private Bundle getExtras(@NonNull Notification notification) {
        final Bundle extras;
        // From KitKat on, extras is a public field; on older releases it is read by reflection,
        // and any failure gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            extras = notification.extras;
        } else {
            try {
                Field field = notification.getClass().getDeclaredField("extras");
                field.setAccessible(true);
                extras = (Bundle) field.get(notification);
            } catch (Exception e) {
                Log.w(TAG, "Failed to access extras on Jelly Bean.");
                return null;
            }
        }
        return extras;
    }

    @Nullable
    private String joinLines(@Nullable CharSequence[] lines) {
        if (lines != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (CharSequence charSequence : lines) {
                charSequence = NotificationBuilder.removeSpaces(charSequence);
                if (TextUtils.isEmpty(charSequence)) {
                    continue;
                }

                if (isTimeText(charSequence.toString())) {
                    continue;
                }
                stringBuffer.append(charSequence).append(" ");
            }
            return stringBuffer.toString();
        }
        return null;
    }

    private boolean isTimeText(String string) {
        // Example: "12:30" splits into "12" and "30", whose adjoining characters are digits, so it
        // counts as time; "Re: 5 items" fails because its second part starts with a space. split
        // drops trailing empty parts, so "12:" has one part, and splitArray[1] is never empty
        // here.
        String[] splitArray = string.split(":");
        if (splitArray != null && splitArray.length == 2 && !splitArray[0].isEmpty()) {
            if (TextUtils.isDigitsOnly("" + splitArray[0].charAt(splitArray[0].length() - 1)) &&
                    TextUtils.isDigitsOnly("" + splitArray[1].charAt(0))) {
                // Longer text containing a digit-colon-digit pattern is kept as content.
                return string.length() <= 20;
            }
        }
        return false;
    }


    @SuppressLint("InlinedApi")
    private NotificationBean loadFromExtras(@NonNull StatusBarNotification sbn, @NonNull Bundle extras) {
        Notification notification = sbn.getNotification();
        NotificationBean notificationBean = null;
        // Notifications flagged no-clear or ongoing get no bean, so buildNotification returns null
        // for them.
        if ((notification.flags & Notification.FLAG_NO_CLEAR) == 0
                && (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0 && !sbn.isOngoing()) {
            notificationBean = new NotificationBean();
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            notificationBean.setTitle(title == null ? null : title.toString());
            notificationBean.setContent(text == null ? null : text.toString());
            notificationBean.setId(sbn.getId());
            notificationBean.setTag(sbn.getTag());
            notificationBean.setPkg(sbn.getPackageName());
            notificationBean.setPostTime(sbn.getPostTime());
            notificationBean.setContentIntent(notification.contentIntent);
            // Above KitKat the system key is used. Otherwise a key is assembled from id and
            // package, with the tag added only when the extras give no positive progress maximum.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                notificationBean.setKey(sbn.getKey());
            } else {
                if (extras.getInt(Notification.EXTRA_PROGRESS_MAX, 0) > 0) {
                    notificationBean.setKey(notificationBean.getId() + notificationBean.getPkg());
                } else {
                    notificationBean.setKey(notificationBean.getId() + notificationBean.getPkg() + notificationBean.getTag());
                }
            }
        }
        return notificationBean;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void loadFromView(@NonNull Context context, @NonNull StatusBarNotification n, @NonNull NotificationBean notificationBean) {
        // Layout resources belong to the posting package, so inflation needs a context for that
        // package; without one the bean is left unchanged.
        Context remoteContext = NotificationUtils.createContext(context, n.getPackageName());

        if (remoteContext == null) {
            return;
        }

        Notification notification = n.getNotification();

        RemoteViews rvs = notification.contentView;
        ViewGroup view;
        LayoutInflater layoutInflater = (LayoutInflater) remoteContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            // A null contentView, or any failure while inflating or reapplying, leaves the bean as
            // loadFromExtras built it.
            view = (ViewGroup) layoutInflater.inflate(rvs.getLayoutId(), null);
            rvs.reapply(remoteContext, view);
        } catch (Exception e) {
            return;
        }

        // Views are collected depth-first in child order, which is also the order the content
        // lines are joined in.
        ArrayList<TextView> textViews = new RecursiveFinder<>(TextView.class).expand(view);

        removeClickableViews(textViews);
        removeSubtextViews(context, textViews);
        removeActionViews(Action.makeFor(notification), textViews);
        // findTitleTextView needs at least one view, and this check guarantees it.
        if (textViews.size() == 0) {
            return;
        }

        TextView titleTextView = findTitleTextView(textViews);
        textViews.remove(titleTextView);

        // An empty title keeps whatever title the extras gave.
        String _title = titleTextView.getText().toString();
        if (!TextUtils.isEmpty(_title)) {
            notificationBean.setTitle(_title);
        }
        if (textViews.size() == 0) {
            return;
        }

        CharSequence[] messages = new CharSequence[textViews.size()];
        int i = 0;
        for (TextView tv : textViews) {
            messages[i++] = tv.getText();
        }
        // Content is replaced even when the joined text is empty.
        notificationBean.setContent(joinLines(messages));

        // Uses the same key rule as loadFromExtras, but checks for a ProgressBar in the layout
        // instead of the progress extra.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ArrayList<ProgressBar> progressBars = new RecursiveFinder<>(ProgressBar.class).expand(view);
            if (progressBars != null && progressBars.size() > 0) {
                notificationBean.setKey(notificationBean.getId() + notificationBean.getPkg());
            } else {
                notificationBean.setKey(notificationBean.getId() + notificationBean.getPkg() + notificationBean.getTag());
            }
        }
    }

    /**
     * For each action, removes at most one TextView whose text equals the action title, searching
     * from the end of the list.
     */
    private void removeActionViews(@Nullable Action[] actions, @NonNull ArrayList<TextView> textViews) {
        if (actions == null) {
            return;
        }
        for (Action a : actions) {
            for (int i = textViews.size() - 1; i >= 0; i--) {
                TextView tv = textViews.get(i);
                CharSequence cs = tv.getText();
                if (cs != null && cs.equals(a.title)) {
                    textViews.remove(i);
                    break;
                }
            }
        }
    }

    private void removeClickableViews(@NonNull ArrayList<TextView> textViews) {
        // Iterating backwards keeps the indices of unvisited items valid after a removal.
        for (int i = textViews.size() - 1; i >= 0; i--) {
            TextView child = textViews.get(i);
            if (child.isClickable() || child.getVisibility() != View.VISIBLE) {
                textViews.remove(i);
            }
        }
    }

    private void removeSubtextViews(@NonNull Context context, @NonNull ArrayList<TextView> textViews) {
        // Subtext is detected by exact float equality with this dimension; blank text and clock
        // text such as 9:05 or 10:45 pm are removed as well.
        final float subtextSize = context.getResources().getDimension(R.dimen.notification_subtext_size);

        for (int i = textViews.size() - 1; i >= 0; i--) {
            TextView child = textViews.get(i);
            String text = child.getText().toString();
            if (child.getTextSize() == subtextSize || text.matches("^(\\s*|)$") || text.matches("^\\d{1,2}:\\d{1,2}(\\s?\\w{2}|)$")) {
                textViews.remove(i);
            }
        }
    }

    @NonNull
    private TextView findTitleTextView(@NonNull ArrayList<TextView> textViews) {
        // Because the comparison is strictly greater, the first of several equally large views
        // wins.
        TextView titleTextView = null;
        for (TextView textView : textViews) {
            if (titleTextView == null) {
                titleTextView = textView;
            } else if (textView.getTextSize() > titleTextView.getTextSize()) {
                titleTextView = textView;
            }
        }
        assert titleTextView != null;
        return titleTextView;
    }

    /**
     * Collects every view of type T under a ViewGroup, depth first, without searching inside a
     * view that matches. Results accumulate across calls on one instance, so each search uses a
     * new finder.
     */
    private static class RecursiveFinder<T extends View> {
        private final ArrayList<T> list = new ArrayList<>();
        private final Class<T> clazz;

        public RecursiveFinder(@NonNull Class<T> clazz) {
            this.clazz = clazz;
        }

        public ArrayList<T> expand(@NonNull ViewGroup viewGroup) {
            View child;
            int i = 0;
            int offset = 0;
            int childCount = viewGroup.getChildCount();
            while (true) {
                if (i >= childCount) {
                    break;
                }

                child = viewGroup.getChildAt(i + offset);
                if (child != null) {
                    // The unchecked cast below relies on this isAssignableFrom check.
                    if (clazz.isAssignableFrom(child.getClass())) {
                        list.add((T) child);
                    } else if (child instanceof ViewGroup) {
                        expand((ViewGroup) child);
                    }
                }

                i += 1;
            }

            return list;
        }
    }
}
