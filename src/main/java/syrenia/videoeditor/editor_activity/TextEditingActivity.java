/*
 * Provides a screen where the user types text and styles it with a font, a text color, a
 * background color, a shadow and an opacity, then captures the styled text as a bitmap. onCreate
 * binds the views, loads the color palettes from resources and wires the grids and bottom buttons.
 * The font, color, background and opacity buttons show one panel at a time and hide the other
 * three. On share, the text and a bitmap cropped to its non-transparent pixels are left in static
 * fields, RESULT_OK is set and the activity finishes, so the results travel through those statics
 * rather than through an Intent.
 */
package syrenia.videoeditor.editor_activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import adapters.ColorGridAdapter;
import adapters.FontAdapter;

import syrenia.videoeditor.R;

import java.io.IOException;

public class TextEditingActivity extends AppCompatActivity {
    /**
     * Set only by the share button, from cropToContent, so it is null when the captured text has
     * no non-transparent pixel.
     */
    public static Bitmap resultBitmap;
    public static String editedText;
    public int[] textColors;                                                      //for text color container
    public int[] rainbowColors;
    /**
     * After setupFontGrid each entry is an asset path such as "font/a.ttf", ready for
     * Typeface.createFromAsset.
     */
    public static String[] fontFiles;
    GridView fontGrid, colorGrid, backgroundGrid;
    LinearLayout mainTextLayout, editTextLayout;                                  // layout containers
    private View homeButton;                                                     // home button to end activity
    LinearLayout fontPanel, colorPanel, backgroundPanel, opacityPanel;            //panels for font, color, bg, opacity
    LinearLayout fontButton, colorButton, shadowButton, backgroundButton, opacityButton;    //buttons for panels
    EditText editText;                                                                 // main edit text
    boolean fontChanged;
    /**
     * Index into fontFiles of the last font tapped, set together with fontChanged.
     */
    int selectedFontIndex;
    ImageView shadowIcon, shareButton;
    /**
     * Starts true to match the edit text having no shadow; the shadow button flips it on each tap.
     */
    boolean shadowOff = true;
    SeekBar opacitySeekBar;
    private LinearLayout demoLayout;

    //capture bitmap of the view
    public static Bitmap captureView(View v) {
        // ARGB_8888 keeps an alpha channel, which cropToContent relies on to tell empty pixels
        // from drawn ones; the view must already be laid out with a nonzero size, since
        // createBitmap rejects zero dimensions.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    // hide keyboard
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // With no focused view, a fresh View stands in so getWindowToken is not called on null.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(), 0);
    }

    private void setupColorGrid() {
        colorGrid.setAdapter(new ColorGridAdapter(this, textColors)); //Color Grid adapter
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from the same textColors array, so a grid position maps
                // straight to its color; the hint takes the color too, so an empty field already
                // shows the choice.
                editText.setTextColor(textColors[position]);
                editText.setHintTextColor(textColors[position]);
            }

        });
    }

    //bottom buttons events
    private void setupTextButtons() {
        //hide color ,bg, opacity panel
        colorPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.GONE);

        //font button event
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(TextEditingActivity.this);

                // Acts only when the panel is hidden; tapping the same button again leaves it open
                // instead of toggling it closed.
                if (fontPanel.getVisibility() == View.GONE) {

                    fontPanel.setVisibility(View.VISIBLE);                   //font panel
                    colorPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.GONE);
                }
            }
        });
        //color button event
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(TextEditingActivity.this);

                if (colorPanel.getVisibility() == View.GONE) {

                    colorGrid.setVisibility(View.GONE);
                    colorGrid.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.VISIBLE);
                    fontPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.GONE);
                }
            }
        });
        // background button event
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              hideKeyboard(TextEditingActivity.this);

                if (backgroundPanel.getVisibility() == View.GONE) {
                    backgroundPanel.setVisibility(View.VISIBLE);
                    fontPanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.GONE);
                }
            }
        });
    //   shadow button event
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //hide the keyboard in onclick event
                hideKeyboard(TextEditingActivity.this);

                if (shadowOff) {
                    // Radius 3 with offsets dx -1 and dy 1 casts a small black shadow down and to
                    // the left.
                    editText.setShadowLayer(3, -1, 1, getResources().getColor(R.color.Black));
                    shadowIcon.setImageResource(R.drawable.ic_shadow_fill);
                    shadowOff = false;
                } else {
                    shadowIcon.setImageResource(R.drawable.ic_shadow);
                    // A radius of 0 removes the shadow layer, so the color passed here has no
                    // visible effect.
                    editText.setShadowLayer(0, 0, 0, Color.WHITE);
                    shadowOff = true;
                }
            }
        });
       //  opacity button event
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //hide the keyboard when button opacity is clicked
                hideKeyboard(TextEditingActivity.this);

              //show the opacity panel if it is hidden
                if (opacityPanel.getVisibility() == View.GONE) {
                    opacityPanel.setVisibility(View.VISIBLE);
                    fontPanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                }

            }
        });
    }

    //background grid
    private void setupBackgroundGrid() {
        //set adapter and item click event listener

        backgroundGrid.setAdapter(new ColorGridAdapter(this, textColors));
        backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Background choices share the textColors palette, so text and background can be
                // set to the same color.
                editText.setBackgroundColor(textColors[position]);
            }

        });

        //click event for share button post editing
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              //check of text was entered or not
                if ("".equals(editText.getText().toString())) {
                    Toast.makeText(TextEditingActivity.this, "PLASE ENTER TEXT", Toast.LENGTH_SHORT).show();
                } else {
                    editedText = editText.getText().toString();
                    // The background is made transparent and the cursor hidden before capture, so
                    // only the glyphs and their shadow are opaque and cropToContent trims
                    // everything else.
                    editText.setBackgroundColor(Color.TRANSPARENT);
                    editText.setCursorVisible(false);
                    resultBitmap = captureView(editText);
                    resultBitmap = cropToContent(resultBitmap);
                    // No result Intent is attached; the caller gets the data from editedText and
                    // resultBitmap.
                    setResult(RESULT_OK);
                    finish();

                }
            }
        });
    }


    // its for font selection event
    private void setupFontGrid() {
        //get list of font file names from asset folder.
        try {
            // list returns bare file names inside the "font" assets folder; if it throws, the
            // error is printed and the grid is only set up when fontFiles is not null.
            fontFiles = getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontFiles != null) {
            //we have to add font path before file names which are stored as string into this array
            for (int i = 0; i < fontFiles.length; i++) {
                // Turns a bare name like "a.ttf" into "font/a.ttf", because createFromAsset
                // expects a path relative to the assets root.
                fontFiles[i] = "font/" + fontFiles[i];
            }
            //Font Grid adapter pass fontFiles string array to adapter
            fontGrid.setAdapter(new FontAdapter(this, fontFiles)); //Font Grid adapter

            fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                    //change font to edit text
                                                    Typeface selectedTypeFace = Typeface.createFromAsset(
                                                            getAssets(),       //access to assets
                                                            fontFiles[position]); //selected font file path
                                                    // A new Typeface is loaded from assets on every tap,
                                                    // even when the same font is tapped twice.
                                                    editText.setTypeface(selectedTypeFace);
                                                    fontChanged = true;
                                                    selectedFontIndex = position;
                                                }
                                            }
            );
        }
    }

    //crop bitmap to its non-transparent area
    Bitmap cropToContent(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Minimums start past the last column and row and maximums at -1, so the first opaque
        // pixel sets all four bounds and an empty bitmap leaves max below min.
        int min_x = w, min_y = h;
        int max_x = -1, max_y = -1;

        // Scans every pixel row by row with getPixel, so the cost grows with width times height.
        for (int i = 0; i < bmp.getHeight(); i++) {
            for (int j = 0; j < bmp.getWidth(); j++) {
                // Alpha is the top byte of the ARGB int; for 0x80FF0000 the shift and mask give
                // 0x80, which is 128, so the pixel counts as content.
                int alpha = (bmp.getPixel(j, i) >> 24) & 255;
                if (alpha > 0)          // pixel is not transparent
                {
                    if (j < min_x)
                        min_x = j;
                    if (j > max_x)
                        max_x = j;
                    if (i < min_y)
                        min_y = i;
                    if (i > max_y)
                        max_y = i;
                }
            }
        }

        // Example: opaque pixels spanning columns 5 to 14 and rows 2 to 3 give a crop at (5, 2)
        // with width 10 and height 2.
        if ((max_x < min_x) || (max_y < min_y))
            return null;            // Bitmap is entirely transparent
        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(bmp, min_x, min_y, (max_x - min_x) + 1, (max_y - min_y) + 1);
    }

    /**
     * Must run before setupColorGrid and setupBackgroundGrid, whose adapters and click handlers
     * read textColors.
     */
    public void loadColorArrays() {
        //define array values for rainbow color palette.
        TypedArray colors = getApplication().getResources().obtainTypedArray(R.array.rainbow);
        rainbowColors = new int[colors.length()];
        for (int i = 0; i < colors.length(); i++) {
            // An entry that is not a color falls back to 0, which is fully transparent.
            rainbowColors[i] = colors.getColor(i, 0);
        }
        // Each TypedArray is recycled once its values are copied and is not touched afterwards.
        colors.recycle();
        //define array for text Color Grid.
        TypedArray colorsText = getApplication().getResources().obtainTypedArray(R.array.textcolorarr);
        textColors = new int[colorsText.length()];
        for (int i = 0; i < colorsText.length(); i++) {
            textColors[i] = colorsText.getColor(i, 0);
        }
        colorsText.recycle();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editing);

        demoLayout = findViewById(R.id.TextDemo);
        opacitySeekBar = findViewById(R.id.seek_opacity);                   //seek bar

        fontGrid = findViewById(R.id.fontGV);
        homeButton = findViewById(R.id.btn_home);                                   //home button

        //getting element objects by id from activity layout
        fontGrid = findViewById(R.id.fontGV);
        colorGrid = findViewById(R.id.colorGV); //GridView for color container
        backgroundGrid = findViewById(R.id.bgGV); //GridView for background container
        mainTextLayout = findViewById(R.id.maintextLL);
        editTextLayout = findViewById(R.id.edittextLL);
        editText = findViewById(R.id.edittext);

        //variables control visibility from panels
        fontPanel = findViewById(R.id.textfontLL);
        colorPanel = findViewById(R.id.textcolorLL);
        backgroundPanel = findViewById(R.id.textbgLL);
        opacityPanel = findViewById(R.id.textopacityLL);

        //buttons bottom
        fontButton = findViewById(R.id.text_font);
        colorButton = findViewById(R.id.text_color);
        shadowButton = findViewById(R.id.text_shadow);
        backgroundButton = findViewById(R.id.text_bg);
        opacityButton = findViewById(R.id.text_opacity);

        shadowIcon = findViewById(R.id.ic_shadow);
        // shareButton has to be found here, before setupBackgroundGrid attaches its click
        // listener.
        shareButton = findViewById(R.id.btn_share);

        //load text color array
        loadColorArrays();

        // The palettes are loaded first, so textColors is filled when the color and background
        // adapters are built.
        setupColorGrid();//calling color grid to set

        setupFontGrid();

        setupBackgroundGrid();

        // Also hides the color, background and opacity panels, so the font panel keeps whatever
        // visibility the layout gives it.
        setupTextButtons();

        //home button click event
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A view holds one click listener, so this replaces the one set in setupTextButtons; both
        // hide the keyboard and show only the opacity panel.
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the keyboard when button opacity is clicked
                hideKeyboard(TextEditingActivity.this);

                if (opacityPanel.getVisibility() == View.GONE) {

                    opacityPanel.setVisibility(View.VISIBLE);
                    fontPanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    backgroundPanel.setVisibility(View.GONE);
                }
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Dividing by 255 maps the progress onto view alpha, so 255 is fully opaque, 128
                // is about 0.5 and 0 hides the text.
                editText.setAlpha(progress / 255.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
