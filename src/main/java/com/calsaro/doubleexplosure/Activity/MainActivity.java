/*
 * Builds a layered photo edit on one screen and saves it for sharing. The picked photo from
 * WelcomeActivity is cropped to a screen-width square and masked by a gradient through a DST_IN
 * blend, then shown over a background image that can be dragged, pinched and rotated. Text is
 * rendered to a cropped bitmap and added with stickers as overlay views on canvasLayout, where at
 * most one text and one sticker are in edit mode at a time. The gradient and background galleries
 * share one item handler that galleryMode steers, and TouchListener edits the activity's
 * startMatrix and currentMatrix directly. Saving draws canvasLayout into a timestamped JPEG, sets
 * the static saved path, then opens ShareActivity and shows a loaded interstitial ad.
 */
package com.calsaro.doubleexplosure.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calsaro.doubleexplosure.R;
import com.calsaro.doubleexplosure.adapter.FlowerGalleryAdapter;
import com.calsaro.doubleexplosure.adapter.FontAdapter;
import com.calsaro.doubleexplosure.adapter.GradientGalleryAdapter;
import com.calsaro.doubleexplosure.adapter.ImageGalleryAdapter;
import com.calsaro.doubleexplosure.adapter.StickerAdapter;
import com.calsaro.doubleexplosure.util.AppConfig;
import com.calsaro.doubleexplosure.util.ImageEffects;
import com.calsaro.doubleexplosure.MultiTouch.MultiTouchListener;
import com.calsaro.doubleexplosure.view.EditableImageView;
import com.calsaro.doubleexplosure.view.EditableTextView;
import com.calsaro.doubleexplosure.view.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Side in pixels of each colour cell in the text dialog's colour grid; getView forces every
     * cell to this width and height.
     */
    private static int swatchSize = 80;
    /**
     * Along with viewCanvas, overwritten by each captureView call, so it only ever holds the most
     * recent capture.
     */
    public static Bitmap viewBitmap;
    public static Canvas viewCanvas;
    /**
     * Latest text rendered by the text dialog's done button, already cropped to its opaque pixels,
     * and handed to the new EditableTextView.
     */
    public static Bitmap textBitmap;
    /**
     * Set by saveImageInCache before the JPEG is written, so it holds the new path even when the
     * write then fails.
     */
    public static String savedImagePath;
    public static String savedImageUri;
    /**
     * Side length of the square thumbnails made for the base photo and for every gradient.
     */
    private int screenWidth;
    private Display display;
    private Point screenSize;
    /**
     * The selected photo after a centre crop to a screenWidth square; every gradient choice
     * re-masks this same bitmap.
     */
    private Bitmap baseBitmap;
    private Bitmap gradientBitmap;
    /**
     * Holds the masked photo, but onActivityResult also reuses it for the picked background image.
     */
    private Bitmap blendedBitmap;
    /**
     * Copy target for an image picked from the gallery; it is decoded from here and deleted in
     * onDestroy.
     */
    private File tempFile;
    /**
     * Overlay order for text views; onTop moves an entry to the end of this list only, and the
     * layout's child order is left alone.
     */
    private ArrayList<View> textViews;
    private ArrayList<View> stickerViews;
    /**
     * Static, so it outlives this instance; setActiveTextView takes edit mode from the old entry
     * before pointing this at the new one.
     */
    public static EditableTextView activeTextView;
    /**
     * Null until the first sticker is added; the save and tap handlers check for null before they
     * use it.
     */
    private EditableImageView activeImageView;

    // for stickers
    private StickerAdapter stickerAdapter;
    /**
     * Filled by initStickers in onCreate; the sticker grid's click position indexes straight into
     * this list.
     */
    private ArrayList<Integer> stickerIds = new ArrayList<>();

    // for text view
    private Dialog textDialog;
    /**
     * Recreated with each text dialog, because showTextDialog builds a fresh Dialog and looks up
     * its views again.
     */
    private EditText textEdit;
    private LinearLayout fontListLayout;
    private LinearLayout colorListLayout;
    GridView fontGrid;
    GridView colorGrid;
    ImageView keyboardButton;
    ImageView fontStyleButton;
    ImageView colorButton;
    private ImageView gravityButton;
    ImageView doneButton;
    /**
     * Stays null until a font is picked and carries over to later dialogs, as the field is never
     * reset.
     */
    private Typeface selectedTypeface;
    InputMethodManager inputMethodManager;
    /**
     * Kept between dialogs, so a new text starts in the last chosen colour.
     */
    private int textColor = Color.WHITE;
    // font file names in assets
    String[] fontFileNames = {"font1.ttf", "font2.ttf", "font3.ttf",
            "font4.ttf", "font6.ttf", "font9.ttf", "font11.ttf", "font12.ttf",
            "font14.TTF", "font16.TTF", "font20.ttf", "font22.ttf"};

    /**
     * Changes only the dialog's edit field and preview; the done button always centres the
     * rendered text whatever this holds.
     */
    private int gravityMode = 0; // for alignment of text in text view
    // three modes - 0 : center aligned, 1 : right aligned, 2 : left aligned

    // matrices for moving the background image
    private Matrix startMatrix = new Matrix();
    private Matrix currentMatrix = new Matrix();

    /**
     * Container that gets every text and sticker overlay and that captureCanvas draws when the
     * image is saved.
     */
    private RelativeLayout canvasLayout;

    /**
     * Renders a view into a new ARGB bitmap, which is also stored in the static fields. A view
     * with no measured height, such as a fresh ImageView, is measured and laid out at the origin
     * at its measured size first. A view that is already measured is drawn at its current size and
     * bounds. Bitmap.createBitmap throws when the resulting width or height is zero.
     */
    public static Bitmap captureView(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);

            // Layout must run before draw, or the new view has no bounds and draws nothing.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(viewCanvas);

            return viewBitmap;

        } else {
            viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);

            view.layout(view.getLeft(), view.getTop(),
                    view.getRight(), view.getBottom());
            view.draw(viewCanvas);

            return viewBitmap; // returns the view image for desired view

        }
    }

    // Decodes an image scaled down until both sides are at most 1200 pixels
    private static Bitmap decodeSampledBitmap(String imagePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without loading pixels into memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Calculate inSampleSize
        int reqWidth = 1200, reqHeight = 1200;
        int inSampleSize = 1;

        int width = options.outWidth;
        int height = options.outHeight;

        // Find the correct scale value. It should be the power of 2.
        while (width > reqWidth || height > reqHeight) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;// Adjusted INSAMPLESIZE

        // Second pass decodes real pixels, subsampled by the power of two found above.
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Adds a new sticker view. The view can be moved, rotated and scaled.
     */
    private void addSticker(int imageId) {

        // Each call makes a new view, so tapping the same sticker twice puts two independent
        // copies on the canvas.
        EditableImageView sticker = new EditableImageView(this);
        sticker.setImageResource(imageId);
        // The listener is set after the view is created and before it is made active, so its
        // callbacks can refer to this sticker and to activeImageView.
        sticker.setOperationListener(new EditableImageView.EditableImageListener() {

            @Override
            public void onDeleteClick() {
                // The listener captures sticker. Deleting removes it from both the list and the
                // layout.
                stickerViews.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onEdit(EditableImageView view) {
                // activeImageView is non-null here, because setActiveImageView runs when the
                // sticker is added, before any edit callback can fire.
                activeImageView.setInEdit(false);
                activeImageView = view;
                activeImageView.setInEdit(true);
            }

            @Override
            public void onTop(EditableImageView view) {
                // Moves the view to the end of stickerViews unless it is already last; for
                // example, index 1 of 3 is removed and appended, making it index 2.
                int currentIndex = stickerViews.indexOf(view);
                if (currentIndex != stickerViews.size() - 1) {

                    EditableImageView editableImageView = (EditableImageView) stickerViews
                            .remove(currentIndex);
                    stickerViews.add(stickerViews.size(), editableImageView);
                }
            }
        });

        // Each sticker fills the canvas layout, and its own view handles the move, rotate and
        // scale gestures.
        canvasLayout.addView(sticker, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        stickerViews.add(sticker);
        // Makes the new sticker the only one in edit mode.
        setActiveImageView(sticker);

    }

    // Set the selected text view active
    private void setActiveTextView(EditableTextView view) {

        // Keeps at most one text overlay in edit mode: the previous one is switched off before the
        // new one is switched on.
        if (activeTextView != null) {
            activeTextView.setInEdit(false);
        }
        activeTextView = view;
        activeTextView.setInEdit(true);

    }

    /**
     * Same rule for stickers: only the latest sticker stays in edit mode.
     */
    private void setActiveImageView(EditableImageView view) {
        if (activeImageView != null) {
            activeImageView.setInEdit(false);
        }
        activeImageView = view;
        activeImageView.setInEdit(true);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; it
     * doesn't close either stream, so the caller must.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Alpha 255 makes every palette colour fully opaque.
     */
    public static int hsvColor(float h, float s, float v) {
        return Color.HSVToColor(255, new float[]{h, s, v});
    }

    /**
     * Builds the text colours in order: 19 full colours (hue 0 to 360 in steps of 20), 57 lighter
     * tints at saturations 0.25, 0.5 and 0.75, 38 darker shades at values 0.5 and 0.75, then greys
     * from black upward. Hue 360 draws the same red as hue 0.
     */
    public static ArrayList buildColorPalette() {
        final ArrayList colorList = new ArrayList();
        for (int hue = 0; hue <= 360; hue += 20) {
            colorList.add(hsvColor(hue, 1.0f, 1.0f));
        }
        for (int hue = 0; hue <= 360; hue += 20) {
            colorList.add(hsvColor(hue, 0.25f, 1.0f));
            colorList.add(hsvColor(hue, 0.50f, 1.0f));
            colorList.add(hsvColor(hue, 0.75f, 1.0f));
        }
        for (int hue = 0; hue <= 360; hue += 20) {
            colorList.add(hsvColor(hue, 1.0f, 0.5f));
            colorList.add(hsvColor(hue, 1.0f, 0.75f));
        }
        // Each 0.1f step adds float rounding, so that rounding decides whether the last step lands
        // on 1.0 or just above it and is skipped.
        for (float value = 0.0f; value <= 1.0f; value += 0.1f) {
            colorList.add(hsvColor(0.0f, 0.0f, value));
        }
        return colorList;
    }

    /**
     * Returns a bitmap the size of baseImage that keeps the base pixels wherever the mask has
     * alpha, scaled by that alpha. DST_IN keeps the destination (the base) and multiplies it by
     * the source alpha. For example, a mask pixel with alpha 128 over an opaque base pixel leaves
     * the same colour at about half opacity. Pixels outside the mask's drawn area are left
     * unchanged.
     */
    private static Bitmap maskBitmap(Bitmap baseImage, Bitmap maskImage) {

        Bitmap resultImage = Bitmap.createBitmap(baseImage.getWidth(),
                baseImage.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas imageCanvas = new Canvas(resultImage);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Draws the base first so it is the destination when the mask is blended in.
        imageCanvas.drawBitmap(baseImage, 0f, 0f, null);
        imageCanvas.drawBitmap(maskImage, 0f, 0f, paint);

        paint.setXfermode(null);

        return resultImage;
    }

    public File cacheFile = null;

    /**
     * Writes the bitmap as a quality-100 JPEG to a folder under external storage, named from
     * AppConfig.folderName, with a file name built from the time to the second. Two saves in the
     * same second produce the same name, and FileOutputStream overwrites the earlier file. On
     * success it broadcasts a media scan so galleries list the file and returns true. Any
     * exception shows a toast and returns false.
     */
    private boolean saveImageInCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File root = Environment.getExternalStorageDirectory();
        File sdCardDir = new File(root.getAbsolutePath() + "/" + AppConfig.folderName);
        // mkdirs makes any missing parent folders and does nothing if the folder already exists.
        sdCardDir.mkdirs();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        String fileName = currentDateandTime + ".jpeg";
        File imageFile = new File(sdCardDir, fileName);
        // Built only for the debug log below; nothing else reads it.
        String cache = "file://" + root.getAbsolutePath() + "/" + AppConfig.folderName + "/"
                + fileName;
        savedImagePath = (root.getAbsolutePath() + "/"
                + AppConfig.folderName + "/" + fileName);
        // Both statics are set before writing; a failed write returns false.
        savedImageUri = savedImagePath;
        Log.d("cache uri=", cache);
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            // JPEG has no alpha, so transparent parts of the capture are flattened in the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // update the gallery with new saved image
            Intent intent1 = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(imageFile));
            sendBroadcast(intent1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "The image could not be saved", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Draws canvasLayout at its current width and height into a new bitmap, with the background,
     * masked photo and every overlay together.
     */
    private Bitmap captureCanvas() {
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(canvasLayout.getWidth(),
                canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        canvasLayout.draw(c);
        return b;
    }

    /**
     * Scans every pixel with getPixel, reads alpha from the top byte and tracks the bounding box
     * of pixels with nonzero alpha. For example, content in columns 10..59 and rows 5..24 gives a
     * 50x20 crop starting at (10,5). A fully transparent bitmap keeps largeX at -1, so it returns
     * null.
     */
    Bitmap cropToContent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = imgWidth, largeX = -1, smallY = imgHeight, largeY = -1;
        // bounding box of all non-transparent pixels
        for (int i = 0; i < bmp.getHeight(); i++)
            for (int j = 0; j < bmp.getWidth(); j++) {
                if (((bmp.getPixel(j, i) >> 24) & 0xff) > 0) {
                    if (j < smallX)
                        smallX = j;
                    if (j > largeX)
                        largeX = j;
                    if (i < smallY)
                        smallY = i;
                    if (i > largeY)
                        largeY = i;
                }
            }
        if (largeX < smallX || largeY < smallY)
            return null;// there isn't anything in the image to crop to!

        // The +1 turns the inclusive end coordinates into a width and height.
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1,
                largeY - smallY + 1);
    }

    /**
     * Builds a new text-entry dialog on each call and sets up its keyboard, font, colour,
     * alignment and done controls. On done, the text is rendered to a bitmap that becomes a new
     * EditableTextView overlay.
     */
    protected void showTextDialog() {
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.activity_text);

        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open as soon as the dialog starts, with the edit field focused just
        // below.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Given the same typeface, colour and alignment as the edit field in the handlers below.
        final TextView previewText = new TextView(this);
        // initialize the views of this dialog
        textEdit = textDialog.findViewById(R.id.edittext);
        textEdit.requestFocus();

        fontListLayout = textDialog.findViewById(R.id.lyfontlist);
        // The font and colour panels start hidden; the three toolbar buttons show at most one
        // panel, or the keyboard.
        fontListLayout.setVisibility(LinearLayout.GONE);
        // font list
        fontGrid = textDialog.findViewById(R.id.gvfontlist);

        fontGrid.setAdapter(new FontAdapter(MainActivity.this, fontFileNames));
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Loads the font file from assets again on every tap, with the grid position as
                // the index into fontFileNames.
                selectedTypeface = Typeface.createFromAsset(
                        getAssets(), fontFileNames[position]);
                textEdit.setTypeface(selectedTypeface);
                previewText.setTypeface(selectedTypeface);
            }
        });
        colorListLayout = textDialog.findViewById(R.id.lycolorlist);
        colorListLayout.setVisibility(LinearLayout.GONE);
        // color list
        colorGrid = textDialog.findViewById(R.id.gvcolorlist);

        final ArrayList colorList = buildColorPalette();
        // Reuses the platform's one-line list item as a colour cell: its background becomes the
        // palette colour, its text is cleared and it is forced to a swatchSize square.
        ArrayAdapter colorAdapter = new ArrayAdapter<Integer>(
                getApplicationContext(), android.R.layout.simple_list_item_1,
                colorList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView view = (TextView) super.getView(position,
                        convertView, parent);
                view.setBackgroundColor((Integer) colorList.get(position));
                view.setText("");
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));

                // Replaces the MATCH_PARENT size set just above with the fixed swatch size.
                AbsListView.LayoutParams p = (AbsListView.LayoutParams) view.getLayoutParams();
                p.width = swatchSize;
                p.height = swatchSize;
                view.setLayoutParams(p);
                view.requestLayout();
                return view;
            }
        };
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter's item is the Integer colour from colorList, so the clicked cell
                // gives the colour directly.
                textColor = (Integer) parent.getItemAtPosition(position);
                textEdit.setTextColor(textColor);
                previewText.setTextColor(textColor);
            }
        });

        keyboardButton = textDialog.findViewById(R.id.iv_keyboard);
        keyboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textEdit, InputMethodManager.SHOW_FORCED);

                fontListLayout.setVisibility(LinearLayout.GONE);
                colorListLayout.setVisibility(LinearLayout.GONE);
            }
        });

        fontStyleButton = textDialog.findViewById(R.id.iv_fontstyle);
        fontStyleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fontListLayout.setVisibility(LinearLayout.VISIBLE);
                colorListLayout.setVisibility(LinearLayout.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
            }
        });

        colorButton = textDialog.findViewById(R.id.iv_color);
        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);

                colorListLayout.setVisibility(LinearLayout.VISIBLE);
                fontListLayout.setVisibility(LinearLayout.GONE);
            }
        });

        gravityButton = textDialog.findViewById(R.id.iv_gravity);
        gravityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cycles alignment centre, then right, then left, then back to centre, changing
                // the button icon to match.
                if (gravityMode == 0) {
                    gravityMode = 1;
                    gravityButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.alignright));
                    textEdit.setGravity(Gravity.RIGHT);
                    previewText.setGravity(Gravity.RIGHT);
                } else if (gravityMode == 1) {
                    gravityButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.alignleft));
                    textEdit.setGravity(Gravity.LEFT);
                    previewText.setGravity(Gravity.LEFT);
                    gravityMode = 2;
                } else if (gravityMode == 2) {
                    gravityMode = 0;
                    gravityButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.aligncenter));
                    textEdit.setGravity(Gravity.CENTER);
                    previewText.setGravity(Gravity.CENTER);
                }
            }
        });

        doneButton = textDialog.findViewById(R.id.iv_done);
        // Hidden text view in the dialog layout, used only as the source that the entered text is
        // drawn from.
        final TextView enteredText = textDialog.findViewById(R.id.txtEnteredText);
        enteredText.setDrawingCacheEnabled(true);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String text = textEdit.getText().toString();

                // Only an empty string is refused; text of just spaces passes and renders as an
                // empty image.
                if (!text.isEmpty()) {
                    enteredText.setText(text);
                    enteredText.setTypeface(selectedTypeface);
                    enteredText.setTextColor(textColor);
                    enteredText.setGravity(Gravity.CENTER);
                    // render the entered text to a bitmap
                    ImageView textImage = new ImageView(MainActivity.this);
                    enteredText.buildDrawingCache();
                    textImage.setImageBitmap(enteredText.getDrawingCache());
                    textBitmap = captureView(textImage);
                    // Trims the transparent margin so the overlay bitmap fits the glyphs; the
                    // result is null if nothing opaque was drawn.
                    textBitmap = cropToContent(textBitmap);
                    enteredText.setDrawingCacheEnabled(false); // clear drawing cache

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);

                    // The overlay gets the bitmap rather than the text, so later font or colour
                    // changes don't affect it.
                    final EditableTextView edit = new EditableTextView(MainActivity.this);
                    edit.setBitmap(textBitmap);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER);

                    canvasLayout.addView(edit, params);
                    textViews.add(edit);
                    edit.setInEdit(true);
                    // setActiveTextView turns off edit mode on the previously active text.
                    setActiveTextView(edit);

                    edit.setOperationListener(new EditableTextView.EditableTextListener() {

                        @Override
                        public void onDeleteClick() {
                            textViews.remove(edit);
                            canvasLayout.removeView(edit);
                        }

                        @Override
                        public void onEdit(EditableTextView view) {
                            // activeTextView has been set at the latest by setActiveTextView
                            // above, so it is non-null when this runs.
                            activeTextView.setInEdit(false);
                            activeTextView = view;
                            activeTextView.setInEdit(true);
                        }

                        @Override
                        public void onTop(EditableTextView view) {
                            // Same reordering as for stickers: moves the view to the end of
                            // textViews unless it is already last.
                            int currentIndex = textViews.indexOf(view);
                            if (currentIndex != textViews.size() - 1) {

                                EditableTextView editableTextView = (EditableTextView) textViews
                                        .remove(currentIndex);
                                textViews.add(textViews.size(),
                                        editableTextView);
                            }

                        }

                    });

                    // The dialog closes only after a successful add; with empty text the toast
                    // shows and the dialog stays open.
                    textDialog.dismiss();

                } else {
                    Toast.makeText(MainActivity.this, "text empty",
                            Toast.LENGTH_SHORT).show();
                }

            }

        });
        textDialog.show();
        // The window size is set after show so the dialog fills the whole screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = textDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

    }

    /**
     * Opens a translucent sticker picker each time, with a new adapter over stickerIds. Tapping a
     * sticker adds it and closes the picker, and the back icon or a touch outside closes it too.
     */
    public void showStickerDialog() {
        final Dialog stickerDialog = new Dialog(this,
                android.R.style.Theme_Translucent);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.sticker_dialog);
        stickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stickerDialog.setCanceledOnTouchOutside(true);
        ImageView backDialog = stickerDialog.findViewById(R.id.back_dialog);
        backDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                stickerDialog.dismiss();
            }
        });

        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);

        // set grid view item
        GridView gridview = stickerDialog.findViewById(R.id.gridStickerList);
        gridview.setAdapter(stickerAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                addSticker(stickerIds.get(position));
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();

    }

    private HorizontalListView backgroundGallery;

    /**
     * Sets up the effects strip: 19 thumbnails, where position 0 to 18 applies
     * ImageEffects.applyEffect1 to applyEffect19 to the background image. backgroundView is read
     * when a click happens, so it is set by then even though this runs before onCreate assigns it.
     */
    public void initBackgroundGallery() {
        backgroundGallery = findViewById(R.id.backgroundGallery);

        // A local list that hides the backgroundIds field of the same name inside this method.
        ArrayList<Integer> backgroundIds = new ArrayList<>();
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);
        backgroundIds.add(R.drawable.flower);

        // effect thumbnails for the background image
        FlowerGalleryAdapter backgroundAdapter = new FlowerGalleryAdapter(this,
                backgroundIds);
        backgroundGallery.setAdapter(backgroundAdapter);
        backgroundGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Separate checks, so exactly one effect runs for positions 0 to 18 and any other
                // position does nothing.
                if (position == 0) {
                    ImageEffects.applyEffect1(backgroundView);
                }

                if (position == 1) {
                    ImageEffects.applyEffect2(backgroundView);
                }
                if (position == 2) {
                    ImageEffects.applyEffect3(backgroundView);
                }
                if (position == 3) {
                    ImageEffects.applyEffect4(backgroundView);
                }
                if (position == 4) {
                    ImageEffects.applyEffect5(backgroundView);
                }
                if (position == 5) {
                    ImageEffects.applyEffect6(backgroundView);
                }
                if (position == 6) {
                    ImageEffects.applyEffect7(backgroundView);
                }
                if (position == 7) {
                    ImageEffects.applyEffect8(backgroundView);
                }
                if (position == 8) {
                    ImageEffects.applyEffect9(backgroundView);
                }
                if (position == 9) {
                    ImageEffects.applyEffect10(backgroundView);
                }
                if (position == 10) {
                    ImageEffects.applyEffect11(backgroundView);
                }
                if (position == 11) {
                    ImageEffects.applyEffect12(backgroundView);
                }
                if (position == 12) {
                    ImageEffects.applyEffect13(backgroundView);
                }
                if (position == 13) {
                    ImageEffects.applyEffect14(backgroundView);
                }
                if (position == 14) {
                    ImageEffects.applyEffect15(backgroundView);
                }
                if (position == 15) {
                    ImageEffects.applyEffect16(backgroundView);
                }
                if (position == 16) {
                    ImageEffects.applyEffect17(backgroundView);
                }
                if (position == 17) {
                    ImageEffects.applyEffect18(backgroundView);
                }
                if (position == 18) {
                    ImageEffects.applyEffect19(backgroundView);
                }

            }
        });

    }

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ad is created and starts loading here, so it may be ready by the time the user
        // saves.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();

        Glide.with(this)
                .load(AppConfig.bannerGif)
                .into((ImageView) findViewById(R.id.banner_gif));
        findViewById(R.id.banner_gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for AppConfig.bannerPackageName; without an app to handle
                // the market link, the catch shows a toast.
                Uri uri = Uri.parse("market://details?id=" + AppConfig.bannerPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        // Created before any overlay can be added, because the dialogs' add and delete callbacks
        // use these lists.
        textViews = new ArrayList<>();
        stickerViews = new ArrayList<>();
        initStickers();
        initBackgroundGallery();

        canvasLayout = findViewById(R.id.mainLayout);
        findViewById(R.id.image).setEnabled(false);
        findViewById(R.id.background).setEnabled(false);

        // initialize views
        textButton = findViewById(R.id.btn_text);
        stickerButton = findViewById(R.id.btn_sticker);
        effectButton = findViewById(R.id.btn_effect);
        editingLayout = findViewById(R.id.activity_image_editing);

        saveButton = findViewById(R.id.save);

        imageButton = findViewById(R.id.image);
        backgroundButton = findViewById(R.id.background);
        backButton = findViewById(R.id.ic_back);
        backgroundView = findViewById(R.id.imageBg);
        // The later setOnTouchListener call on the same view replaces this listener, so
        // TouchListener is the one that handles touches.
        backgroundView.setOnTouchListener(new MultiTouchListener());

        // initialize attributes
        display = ((WindowManager) getBaseContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();

        // Display.getSize exists from API 13 on, so older devices use the deprecated getWidth.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            display.getSize(screenSize);
            screenWidth = screenSize.x;
        } else {
            screenWidth = display.getWidth();
        }

        // gradient and mask initializations
        baseBitmap = WelcomeActivity.selectedBitmap;
        // extractThumbnail scales and centre-crops to a screenWidth square, the same size as the
        // gradient, so the mask covers the whole photo.
        baseBitmap = ThumbnailUtils.extractThumbnail(baseBitmap, screenWidth,
                screenWidth);
        gradientBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory
                .decodeResource(getResources(), R.drawable.gradient_1),
                screenWidth, screenWidth);
        // The first gradient is the default mask until another is picked from the gradient
        // gallery.
        blendedBitmap = maskBitmap(baseBitmap, gradientBitmap);
        findViewById(R.id.image).setBackgroundDrawable(
                new BitmapDrawable(blendedBitmap));

        backgroundView = findViewById(R.id.imageBg);

        backgroundView.setOnTouchListener(new TouchListener(this));
        // Both galleries use this activity's onItemClick, and galleryMode decides which one a
        // click belongs to.
        gradientGallery = findViewById(R.id.gradientGallery);
        gradientGallery.setAdapter(new GradientGalleryAdapter(this));
        gradientGallery.setOnItemClickListener(this);

        imageGallery = findViewById(R.id.imageGallery);
        imageGallery.setAdapter(new ImageGalleryAdapter(this));
        imageGallery.setOnItemClickListener(this);

        findViewById(R.id.btn_background).setOnClickListener(this);
        findViewById(R.id.btn_gradient).setOnClickListener(this);
        findViewById(R.id.btn_bgImage).setOnClickListener(this);

        // The temp folder is created on external storage before the mount check, while the file
        // itself falls back to internal storage when storage isn't mounted.
        final String root = Environment.getExternalStorageDirectory()
                .toString();
        final File tempDir = new File(root + "/" + getString(R.string.app_name)
                + "/temp");
        tempDir.mkdirs();

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            tempFile = new File(root + "/" + getString(R.string.app_name)
                    + "/temp/", "dual_exposure.jpg");
        } else {
            tempFile = new File(getFilesDir(), "dual_exposure.jpg");
        }

        // callback listeners
        textButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTextDialog();
            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showStickerDialog();
            }
        });
        // share the image
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activeImageView != null) {
                    activeImageView.setInEdit(false);
                }
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
                // screen capture; the share screen opens only when it was written
                if (!saveImageInCache(captureCanvas())) {
                    return;
                }

                Intent intent = new Intent(MainActivity.this, ShareActivity.class);
                startActivity(intent);
                // The ad is shown after starting ShareActivity, and only if it has finished
                // loading.
                showInterstitialAd();

            }
        });

        // Shows the effects strip and hides the other two galleries.
        effectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backgroundGallery.setVisibility(View.VISIBLE);
                gradientGallery.setVisibility(View.GONE);
                imageGallery.setVisibility(View.GONE);
            }
        });

        // Starts WelcomeActivity on top without finishing this activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                startActivity(intent);
            }
        });

        // Tapping an empty part of the canvas or of the editing layout takes every overlay out of
        // edit mode.
        canvasLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activeImageView != null) {
                    activeImageView.setInEdit(false);
                }
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
            }
        });

        editingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activeImageView != null) {
                    activeImageView.setInEdit(false);
                }
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
            }
        });

    }

    private HorizontalListView gradientGallery;
    private HorizontalListView imageGallery;
    private ImageView backgroundView;
    LinearLayout editingLayout;
    LinearLayout textButton, stickerButton, effectButton;
    ImageView backButton, saveButton;
    ImageView imageButton, backgroundButton;

    /**
     * Gradient gallery positions index this array directly in onItemClick.
     */
    private Integer[] gradientIds = {R.drawable.gradient_1,
            R.drawable.gradient_2, R.drawable.gradient_3, R.drawable.gradient_4,
            R.drawable.gradient_5, R.drawable.gradient_6, R.drawable.gradient_7,
            R.drawable.gradient_8, R.drawable.gradient_9

    };

    /**
     * Background gallery positions index this 39-entry array directly in onItemClick.
     */
    private Integer[] backgroundIds = {R.drawable.background_2,
            R.drawable.background_3, R.drawable.background_4,
            R.drawable.background_5, R.drawable.background_6,
            R.drawable.background_7, R.drawable.background_8,
            R.drawable.background_9, R.drawable.background_10,
            R.drawable.background_11, R.drawable.background_12,
            R.drawable.background_13, R.drawable.background_14,
            R.drawable.background_15, R.drawable.background_16,
            R.drawable.background_17, R.drawable.background_18,
            R.drawable.background_19, R.drawable.background_20,
            R.drawable.background_21, R.drawable.background_22,
            R.drawable.background_23, R.drawable.background_24,
            R.drawable.background_25, R.drawable.background_26,
            R.drawable.background_27, R.drawable.background_28,
            R.drawable.background_29, R.drawable.background_30,
            R.drawable.background_31, R.drawable.background_32,
            R.drawable.background_33, R.drawable.background_34,
            R.drawable.background_35, R.drawable.background_36,
            R.drawable.background_37, R.drawable.background_39,
            R.drawable.background_40, R.drawable.background_41,};

    /**
     * Handles the three gallery buttons. The image-pick button starts the system picker with
     * request code 1, which onActivityResult handles. The other two show one gallery, hide the
     * rest and set galleryMode so onItemClick knows which gallery was tapped.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_bgImage:
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_background:
                galleryMode = 2;

                findViewById(R.id.gradientGallery).setVisibility(View.GONE);
                findViewById(R.id.imageGallery).setVisibility(View.VISIBLE);
                findViewById(R.id.backgroundGallery).setVisibility(View.GONE);
                break;
            case R.id.btn_gradient:
                galleryMode = 1;

                findViewById(R.id.gradientGallery).setVisibility(View.VISIBLE);
                findViewById(R.id.imageGallery).setVisibility(View.GONE);
                findViewById(R.id.backgroundGallery).setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Only defers to the default back behaviour.
        super.onBackPressed();
    }

    /**
     * Starts at 2, so gallery clicks count as background choices until the gradient button is
     * pressed.
     */
    private int galleryMode = 2;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // In gradient mode, a new gradient thumbnail re-masks the unchanged baseBitmap, replacing
        // the previous mask.
        if (galleryMode == 1) {
            gradientBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory
                            .decodeResource(getResources(),
                                    gradientIds[position]), screenWidth,
                    screenWidth);
            blendedBitmap = maskBitmap(baseBitmap, gradientBitmap);
            findViewById(R.id.image).setBackgroundDrawable(
                    new BitmapDrawable(blendedBitmap));
        } else if (galleryMode == 2) {
            // In background mode, the chosen drawable replaces the background image; the gesture
            // matrix is left as it was.
            backgroundView.setImageResource(backgroundIds[position]);
        }
    }

    /**
     * For a successful pick, copies the chosen content into tempFile, decodes it subsampled to at
     * most 1200 pixels a side and shows it as the background. A cancelled or failed pick does
     * nothing, and super is called only for RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 1:
                    try {
                        try (InputStream inputStream = getContentResolver()
                                .openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(
                                tempFile)) {
                            // Both streams are closed by try-with-resources before decoding, so
                            // the file is complete when it is read back.
                            copyStream(inputStream, fileOutputStream);
                        }
                        blendedBitmap = decodeSampledBitmap(tempFile
                                .getAbsolutePath());
                        // On any exception in this block the previous background stays in place,
                        // and a toast says so.
                        backgroundView.setImageBitmap(blendedBitmap);

                    } catch (Exception e) {
                        // A missing intent, an unreadable stream or a failed decode all end here
                        // and leave the current background unchanged.
                        Toast.makeText(this, "This image can't be loaded", Toast.LENGTH_SHORT).show();
                    }

                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        // onStart, onResume, onPause and onStop add nothing to the default lifecycle.
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Deletes the temp copy of the picked image; any exception during the delete is ignored.
        super.onDestroy();
        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Drag, pinch-zoom and rotate for an ImageView, written into the activity's currentMatrix.
     * touchMode is 0 when idle, 1 for a one-finger drag and 2 for a two-finger pinch. Each gesture
     * starts from a snapshot in startMatrix, and each move rebuilds currentMatrix from that
     * snapshot, so changes never pile up between events.
     */
    private static class TouchListener implements View.OnTouchListener {
        final MainActivity activity;
        int touchMode;
        PointF startPoint, midPoint;
        float startDistance;
        private float startRotation; // rotation

        TouchListener(MainActivity activity) {
            this.activity = activity;
            touchMode = 0;
            startPoint = new PointF();
            midPoint = new PointF();
            startDistance = 1f;
        }

        /**
         * Calculates distance between two points in an event object
         */
        public static float spacing(MotionEvent event) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Angle in degrees of the line between the first two pointers, from atan2, in the range
         * -180 to 180; for example, dx -10 and dy 10 give 135.
         */
        public static float rotation(MotionEvent event) {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

        ImageView touchedView;

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // The cast means the listener only works on ImageViews.
            touchedView = (ImageView) view;

            // Masking removes the pointer index from the action, so secondary-finger down and up
            // events match the cases below.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activity.startMatrix.set(activity.currentMatrix);
                    startPoint.set(event.getX(), event.getY());
                    touchMode = 1;
                    break;

                // When one finger of a pinch lifts, the drag restarts from the pinched matrix and
                // from where the remaining finger is now, so the image doesn't jump. With more
                // than two pointers, the choice is made only between the first two.
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    // The finger left down drags on from the pinched matrix, from where it is now.
                    activity.startMatrix.set(activity.currentMatrix);
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    startPoint.set(event.getX(remaining), event.getY(remaining));
                    break;

                // Records the starting angle, the distance between the fingers and their midpoint,
                // and snapshots the matrix so moves are measured against this moment.
                case MotionEvent.ACTION_POINTER_DOWN:
                    startRotation = rotation(event);
                    startDistance = spacing(event);
                    activity.startMatrix.set(activity.currentMatrix);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    touchMode = 2;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 2) {
                        float scale = spacing(event);
                        activity.currentMatrix.set(activity.startMatrix);

                        // Scaling is skipped while the fingers are 10 pixels apart or less.
                        // Otherwise the ratio to the starting distance scales about the midpoint;
                        // for example, a start of 100 and a current 150 give 1.5x.
                        if (scale > 10f) {
                            float currentScale = scale / startDistance;
                            activity.currentMatrix.postScale(currentScale,
                                    currentScale, midPoint.x, midPoint.y);
                        }
                        // Rotation is about the view's centre, not the finger midpoint, by the
                        // angle turned since the second finger touched down.
                        activity.currentMatrix.postRotate(
                                (rotation(event) - startRotation),
                                touchedView.getMeasuredWidth() / 2,
                                touchedView.getMeasuredHeight() / 2);
                    } else {
                        // In drag mode, and also after a pinch finger lifts, the image is moved by
                        // the finger's offset from startPoint.
                        activity.currentMatrix.set(activity.startMatrix);
                        activity.currentMatrix.postTranslate(event.getX()
                                - startPoint.x, event.getY() - startPoint.y);
                    }

                    break;

                default:
                    break;
            }

            // Applied on every event, including down and up, where the matrix is unchanged.
            touchedView.setImageMatrix(activity.currentMatrix);

            return true;
        }
    }

    /**
     * Insertion order sets both the sticker grid order and which drawable each grid position adds.
     */
    private void initStickers() {
        stickerIds.add(R.drawable.s1);
        stickerIds.add(R.drawable.s2);
        stickerIds.add(R.drawable.s3);
        stickerIds.add(R.drawable.s4);
        stickerIds.add(R.drawable.s5);
        stickerIds.add(R.drawable.s6);
        stickerIds.add(R.drawable.s7);
        stickerIds.add(R.drawable.s8);
        stickerIds.add(R.drawable.s9);
        stickerIds.add(R.drawable.s10);
        stickerIds.add(R.drawable.s11);
        stickerIds.add(R.drawable.s29);
        stickerIds.add(R.drawable.s30);
        stickerIds.add(R.drawable.s12);
        stickerIds.add(R.drawable.s13);
        stickerIds.add(R.drawable.s14);
        stickerIds.add(R.drawable.s15);
        stickerIds.add(R.drawable.s16);
        stickerIds.add(R.drawable.s17);
        stickerIds.add(R.drawable.s19);
        stickerIds.add(R.drawable.s20);
        stickerIds.add(R.drawable.s21);
        stickerIds.add(R.drawable.s22);
        stickerIds.add(R.drawable.s23);
        stickerIds.add(R.drawable.s24);
        stickerIds.add(R.drawable.s25);
        stickerIds.add(R.drawable.s26);
        stickerIds.add(R.drawable.s27);
        stickerIds.add(R.drawable.s28);
    }

    // AdMob interstitial

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd
                .setAdUnitId(getString(R.string.interstitial_full_screen));
        // After an ad is closed, a new one is loaded so a later save can show one.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        return interstitialAd;
    }

    private void loadInterstitialAd() {
        // A default request with no targeting options.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // Shows nothing when the ad hasn't finished loading, so saving never waits for an ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }
}
