/*
 * Full-screen, transparent, untitled dialog that covers the screen with an overlay colour except
 * for a rounded hole over a given rectangle. It also draws an arrow toward that hole. The host
 * calls drawMenuitemHighlight only after root has been laid out with a non-zero size, because both
 * drawing steps allocate bitmaps sized from views. The close button stores the hide preference
 * that the host fragment watches, then dismisses the dialog.
 */
package com.velrotor.reader.amedia.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.amedia.R;
import com.velrotor.reader.amedia.fragments.DynamicOverlayFragment;

public class DynamicOverlayDialogFragment extends DialogFragment {

    /**
     * Shared by every drawArrow call; its style is switched between stroke and fill during each
     * call.
     */
    private Paint paint;
    /**
     * Assigned in onCreateDialog and null before that. The host reads its size to decide whether
     * drawing is possible yet.
     */
    public RelativeLayout root;
    private Button closeButton;

    public DynamicOverlayDialogFragment() {
        paint = new Paint();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        root = (RelativeLayout) inflater.inflate(R.layout.dynamic_overlay_dialog, (ViewGroup) getActivity().findViewById(R.id.dynamic_overlay_view));

        // Matching the parent here and in the window layout, with a transparent window background,
        // makes root's own background the only dimming shown.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setVisibility(View.VISIBLE);

        closeButton = (Button) root.findViewById(R.id.dynamic_view_button);
        closeButton.setOnClickListener(new CloseButtonOnClickListener());

        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public static DynamicOverlayDialogFragment newInstance() {
        return new DynamicOverlayDialogFragment();
    }

    /**
     * Fills a root-sized bitmap with the overlay colour, then draws a rounded rectangle with
     * corner radius 5 px in CLEAR mode. This punches a fully transparent hole at position, through
     * which the menu item stays visible. The bitmap becomes root's background, and the arrow is
     * then redrawn for the same rectangle.
     */
    public void drawMenuitemHighlight(RectF position) {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint eraser = new Paint();
        int shadowDp = 5;
        eraser.setColor(0xFFFFFFFF);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        b.eraseColor(0x00000000);
        c.drawColor(getResources().getColor(R.color.dynamic_overlay_color));
        c.drawRoundRect(position, shadowDp, shadowDp, eraser);
        c.drawBitmap(b, 0, 0, null);
        
        Drawable drawable = new BitmapDrawable(getResources(), b);

        // setBackground exists from API 16; earlier devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            root.setBackground(drawable);
        } else {
            root.setBackgroundDrawable(drawable);
        }
        
        drawArrow(position);
    }

    /**
     * Draws a line from 100 px left of the text view's right edge, at the bottom of the arrow
     * image, to 20 px below the centre of the highlight's bottom edge. A filled head is drawn at
     * that end. For position (300, 10, 348, 46), the tip is (324, 66).
     */
    private void drawArrow(RectF position) {
        ImageView arrowView = (ImageView) root.findViewById(R.id.dynamic_overlay_arrow);
        View textView = root.findViewById(R.id.dynamic_textview);

        // Requires the arrow image view to be measured with a non-zero size, because the bitmap
        // takes its width and height.
        Bitmap arrowBitmap = Bitmap.createBitmap(arrowView.getWidth(), arrowView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(arrowBitmap);
        paint.setColor(0xAAFFFFFF);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setAntiAlias(true);
        Path linePath = new Path();
        linePath.moveTo(textView.getX() + textView.getWidth() - 100, arrowBitmap.getHeight());
        linePath.lineTo(position.left+(position.width()/2), position.bottom+20);
        linePath.close();
        canvas.drawPath(linePath, paint);

        paint.setStyle(Paint.Style.FILL);

        Path path = arrowHeadPath(textView.getX() + textView.getWidth() - 100, arrowBitmap.getHeight(), position.left+(position.width()/2), position.bottom+20);
        canvas.drawPath(path, paint);

        canvas.drawBitmap(arrowBitmap, 0, 0, null);

        Drawable drawable = new BitmapDrawable(getResources(), arrowBitmap);
        arrowView.setImageDrawable(drawable);
    }

    /**
     * Builds a triangle whose tip is point 2. Its two base corners lie 95% of the way from point 1
     * to point 2, offset sideways by 5% of the vector on each side. From (0,0) to (100,0), the
     * corners are (95,-5) and (95,5), so the head scales with the line's length.
     */
    private Path arrowHeadPath(float point_x_1, float point_y_1, float point_x_2, float point_y_2) {
        // point_x_1 = from.x, point_y_1 = from.y
        float len = 0.05f;

        float vec_x = point_x_2 - point_x_1;
        float vec_y = point_y_2 - point_y_1;

        float point_x_3 = point_x_1 + ((1 - len) * vec_x - len * vec_y);
        float point_y_3 = point_y_1 + ((1 - len) * vec_y + len * vec_x);

        point_x_1 = point_x_1 + ((1 - len) * vec_x + len * vec_y);
        point_y_1 = point_y_1 + ((1 - len) * vec_y - len * vec_x);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(point_x_1, point_y_1);
        path.lineTo(point_x_2, point_y_2);
        path.lineTo(point_x_3, point_y_3);
        path.lineTo(point_x_1, point_y_1);
        path.lineTo(point_x_1, point_y_1);
        path.close();

        return path;
    }

    private class CloseButtonOnClickListener implements View.OnClickListener {

        public CloseButtonOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The key is stored before dismissing. The host's layout listener sees it on its next
            // pass and unregisters itself, and it will not show the dialog while the key is true.
            ReaderPreferenceUtilities.setPreferenceValue(DynamicOverlayFragment.HIDE_DYNAMIC_OVERLAY, true);
            v.setVisibility(View.GONE);
            getDialog().dismiss();
        }

    }

}
