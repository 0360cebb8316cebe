/*
 * Main screen: typed text becomes a HistoryItem that is saved to HistoryDb, put at the top of the
 * items list and passed to SpeechPlayer, which fetches and plays its audio. The items list, loaded
 * from the database in onCreate, is the same list ResultAdapter shows, so every change to it is
 * followed by notifyDataSetChanged. The chosen language lives in default SharedPreferences under
 * the Constants keys and is read when text is submitted. On the fourth create press of each cycle
 * a loaded interstitial ad is shown instead, and submitText runs when it is closed.
 */
package com.melretix.texttospeech;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bestappltd.texttospeech.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    ListView resultList;
    Button createButton;
    EditText inputText;
    TextView languageText;
    ResultAdapter resultAdapter;
    /**
     * Shared by reference with ResultAdapter, whose getView reads it directly; the newest item is
     * at index 0.
     */
    ArrayList<HistoryItem> items;
    SharedPreferences prefs;
    LinearLayout resultLayout;
    InterstitialAd interstitialAd;
    TextView deleteAllText;

    /**
     * Builds the audio file name from the date, language code and text, e.g. "hello world" in
     * English becomes D-en_hello_world.mp3, where D is today as yyyy-MM-dd.
     */
    private String buildFileName(String text) {
        // Only spaces and slashes are changed; dropping '/' keeps the name from adding folders to
        // the path it is later joined into.
        text = text.replace(" ", "_").replaceAll("/", "");
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String languageCode = prefs.getString(Constants.languageCodeKey, "en");
        date += "-" + languageCode;
        String fileName = "";
        // Texts up to 19 characters are kept whole; a 20-character text is cut to its first 18.
        if (text.length() < 20) {
            fileName = date + "_" + text;
        } else {
            text = text.substring(0, 18);
            fileName = date + "_" + text;
        }
        return fileName + ".mp3";
    }

    /**
     * Does nothing on empty input. Without storage permission it only warns and still goes on,
     * since SpeechPlayer then saves the audio in the cache directory.
     */
    private void submitText() {
        if (inputText.getText().length() > 0) {
            if (!hasStoragePermission())
                Toast.makeText(getApplicationContext(), getString(R.string.dont_have_permission), Toast.LENGTH_LONG).show();
            HistoryItem item = new HistoryItem();
            item.text = inputText.getText().toString();
            // Language is read from preferences now, so later language changes do not alter this
            // item.
            item.languageCode = prefs.getString(Constants.languageCodeKey, "en");
            item.languageName = prefs.getString(Constants.languageNameKey, "English");
            item.fileName = buildFileName(item.text);
            // Index 0 matches the newest-first order getRecentItems returns.
            items.add(0, item);
            // insertItem sets item.rowId, which deleteItem needs later.
            HistoryDb.getInstance(getApplicationContext()).insertItem(item);
            resultAdapter.notifyDataSetChanged();
            inputText.setText("");
            inputText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            // At least one item now exists, so the list area is shown.
            resultLayout.setVisibility(View.VISIBLE);
            // Runs on SpeechPlayer's own thread; item.fileName decides which file it reuses or
            // downloads.
            SpeechPlayer.playSpeech(getApplicationContext(), item);
        }
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The names and codes arrays are read in parallel, so they must have the same length and order
     * for position to pick a matching pair.
     */
    private void showLanguageDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_language);
        dialog.show();

        ListView languageList = dialog.findViewById(R.id.lv_language);
        final String[] languageNames = getResources().getStringArray(R.array.translationtargetlanguagenames_google);
        final String[] languageCodes = getResources().getStringArray(R.array.translationtargetiso6391_google);
        languageList.setAdapter(new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, languageNames));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                languageText.setText(languageNames[position]);
                // Both values are committed synchronously before the dialog closes, so the next
                // submitText sees the new pair.
                prefs.edit().putString(Constants.languageNameKey, languageNames[position]).commit();
                prefs.edit().putString(Constants.languageCodeKey, languageCodes[position]).commit();
                dialog.dismiss();
            }
        });

        Button exitButton = dialog.findViewById(R.id.btnExit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The banner becomes visible only after an ad loads; a failed load leaves it as the layout
     * declares it.
     */
    private void loadBannerAd() {
        final AdView adView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("AD", "OnLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int code) {
                super.onAdFailedToLoad(code);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").build();
        adView.loadAd(adRequest);
    }

    /**
     * Each call replaces interstitialAd with a new object; closing the shown ad submits the
     * waiting text and loads the next one.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The text is still in inputText, because the create click showed the ad instead
                // of calling submitText.
                submitText();
                loadInterstitialAd();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        inputText = findViewById(R.id.ed_source);
        createButton = findViewById(R.id.bt_create);
        resultList = findViewById(R.id.lv_result);
        // Only the 100 newest rows are shown; older rows stay in the database.
        items = HistoryDb.getInstance(getApplicationContext()).getRecentItems(100);
        resultLayout = findViewById(R.id.ll_result);
        if (items.size() > 0) {
            resultLayout.setVisibility(View.VISIBLE);
        }
        resultAdapter = new ResultAdapter();
        resultList.setAdapter(resultAdapter);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Counts create presses from 0 to 3 across launches, stored under the key
                // "NUMBBER".
                int number = sp.getInt("NUMBBER", 0);

                // Trace from 0: presses at 0, 1 and 2 submit at once; at 3 the ad is shown if
                // loaded, otherwise the text is submitted directly.
                if (interstitialAd != null && interstitialAd.isLoaded() && number == 3) {
                    interstitialAd.show();
                } else {
                    submitText();
                }

                // The count returns to 0 after 3 whether or not the ad was shown.
                if (number == 3) {
                    number = 0;
                } else {
                    number++;
                }
                sp.edit().putInt("NUMBBER", number).commit();
            }
        });

        deleteAllText = findViewById(R.id.tv_delete_all);
        deleteAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks from the end so that removing an item does not shift the indexes still to
                // be visited; each pass deletes the audio file, the database row and the list
                // entry.
                for (int index = items.size() - 1; index >= 0; index--) {
                    // File.delete just returns false when the file is absent, so missing audio
                    // does not stop the loop.
                    new File(Environment.getExternalStorageDirectory() + "/" + Constants.folderName + "/" + items.get(index).fileName).delete();
                    HistoryDb.getInstance(getApplicationContext()).deleteItem(items.get(index));
                    items.remove(index);
                    if (items.size() == 0) {
                        resultLayout.setVisibility(View.GONE);
                    }
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });

        languageText = findViewById(R.id.tv_lang);
        languageText.setText(prefs.getString(Constants.languageNameKey, "English"));
        languageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        // Request code 1001 is passed with the request; the folder is created here only when
        // permission is already granted, and SpeechPlayer also creates it before saving.
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    1001);
        } else {
            //create folder for voice file
            File folder = new File(Environment.getExternalStorageDirectory(), Constants.folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        loadBannerAd();
        loadInterstitialAd();

        // Crypto.decrypt reads this key when SpeechPlayer builds the request, which only happens
        // after user taps, so it is set before first use.
        Crypto.secretKey = "YOUR_SECRET_KEY";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.directory) {
            Toast.makeText(getApplicationContext(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.folderName, Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each HistoryItem to an item_result row; the backing list is the activity's items
     * field, so edits to items show after notifyDataSetChanged.
     */
    public class ResultAdapter extends ArrayAdapter<HistoryItem> {
        public ResultAdapter() {
            super(MainActivity.this, R.layout.item_result, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so listeners are set again on every bind to capture the
            // current position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_result, null);
            }

            TextView textView = convertView.findViewById(R.id.tv_text);
            textView.setText(items.get(position).text);

            TextView languageText = convertView.findViewById(R.id.tv_language);
            languageText.setText(items.get(position).languageName);

            final ImageView deleteButton = convertView.findViewById(R.id.iv_delete);

            ImageView playButton = convertView.findViewById(R.id.iv_play);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the saved file if it exists, otherwise SpeechPlayer downloads it
                    // first.
                    SpeechPlayer.playSpeech(getApplicationContext(), items.get(position));
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_item, popupMenu.getMenu());
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    // Deletes the audio file, the database row and the list entry
                                    // for this position, as the delete-all handler does for every
                                    // item.
                                    new File(Environment.getExternalStorageDirectory() + "/" + Constants.folderName + "/" + items.get(position).fileName).delete();
                                    HistoryDb.getInstance(getApplicationContext()).deleteItem(items.get(position));
                                    // position is an int, so remove(int) drops by index, not by
                                    // equal object.
                                    items.remove(position);
                                    if (items.size() == 0) {
                                        resultLayout.setVisibility(View.GONE);
                                    }
                                    notifyDataSetChanged();
                                    break;

                                case R.id.share:
                                    // Builds a file URI for the saved audio under the external
                                    // folder and offers it to other apps through a chooser.
                                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.folderName + "/" + items.get(position).fileName));
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("audio/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file)));
                                    break;

                                case R.id.play:
                                    SpeechPlayer.playSpeech(getApplicationContext(), items.get(position));
                                    break;

                                case R.id.path:
                                    // Shows the full path of this item's audio file.
                                    Toast.makeText(getApplicationContext(), Environment.getExternalStorageDirectory().getPath() + "/" + Constants.folderName + "/" + items.get(position).fileName, Toast.LENGTH_LONG).show();
                                    break;
                            }
                            return true;
                        }
                    });
                }
            });

            return convertView;
        }
    }
}
