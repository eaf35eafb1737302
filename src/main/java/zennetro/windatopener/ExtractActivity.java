/*
 * Shows the contents of a TNEF-encoded .dat file, or of a folder already extracted, as a browsable
 * file list. When a "patch" path arrives, a background task first extracts the message body and
 * attachments with Apache POI's HMEF reader into a folder chosen by FileExtractor. If that fails,
 * it falls back to the TNEF library for attachments only, then lists that folder through fill.
 * When a MessageModel arrives instead, its text becomes the list header and its files folder is
 * listed directly. fill rebuilds the adapter each time the user enters a directory, and taps on
 * files are handed to other apps by MIME type.
 */
package zennetro.windatopener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.rtfparserkit.converter.text.StringTextConverter;
import com.rtfparserkit.parser.RtfStreamSource;

import zennetro.windatopener.other.FileExtractor;
import zennetro.windatopener.utils.ExtensionsKt;
import zennetro.windatopener.utils.FileArrayAdapter;
import zennetro.windatopener.utils.Item;
import zennetro.windatopener.utils.MessageModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.freeutils.tnef.Message;
import net.freeutils.tnef.TNEF;
import net.freeutils.tnef.TNEFInputStream;

import org.apache.poi.hmef.extractor.HMEFContentsExtractor;

public class ExtractActivity extends AppCompatActivity {

    /**
     * Intent extra key under which launch stores the MessageModel and onCreate reads it back.
     */
    private static String argMessage = "argMessage";
    private String path;
    /**
     * Root of the browsable tree: set to the extraction folder before the task runs, or by the
     * first fill call when only a MessageModel is shown.
     */
    private String directoryName;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Created with the activity so onStop can query its status even when no extraction was
     * started; an AsyncTask instance can be executed only once, and it is executed at most once
     * here.
     */
    private AsyncExtractDat asyncExtractDat = new AsyncExtractDat();
    /**
     * True once a header view is in the list, so clicks can subtract it from adapter positions.
     */
    private boolean isHeaderAdded = false;

    /**
     * Starts the activity in MessageModel mode; onCreate reads the model back with
     * getSerializableExtra and casts it.
     */
    public static void launch(Context context, MessageModel messageModel) {
        Intent intent = new Intent(context, ExtractActivity.class);
        intent.putExtra(argMessage, messageModel);
        context.startActivity(intent);
    }

    /**
     * Callbacks of AsyncExtractDat: tryingOther when HMEF extraction fails and the TNEF fallback
     * begins, notSupported when the fallback fails too, and onResult after the task finishes, with
     * the folder to list.
     */
    interface AsyncExtractListener {
        void onResult(String path);

        void notFoundFile();

        void notSupported();

        void tryingOther();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract);
        ExtensionsKt.applyA15Insets(this);

        listView = findViewById(R.id.listViewExtracted);
        progressBar = findViewById(R.id.progressBar);

        MessageModel screenModel = (MessageModel) getIntent().getSerializableExtra(argMessage);
        // The path of a .dat file to extract, sent by ReceiveDatActivity and FileManagerFragment.
        path = getIntent().getStringExtra("patch");

        if (screenModel == null && path == null) {
            Toast.makeText(this, "Unable to parse the file", Toast.LENGTH_SHORT).show();
            finish();
        }

        if (screenModel != null && screenModel.getMessage() != null) {
            addMessageHeader(screenModel.getMessage());
        }

        // directoryName is still null here, so this first fill makes the files folder the root.
        if (screenModel != null) {
            fill(new File(screenModel.getFilesPath()));
        }

        if (path != null) {
            // The folder must be known before execute, because both extractors write into it and
            // onPostExecute lists it.
            directoryName = FileExtractor.Companion.getFolderForExtraction(this, path).getPath();
            asyncExtractDat.setListener(new AsyncExtractListener() {
                @Override
                public void onResult(String path) {
                    fill(new File(path));
                }

                @Override
                public void notFoundFile() {
                    Toast.makeText(ExtractActivity.this, R.string.error_file_open, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void notSupported() {
                    Toast.makeText(ExtractActivity.this, R.string.not_supp_file_format, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void tryingOther() {
                    Toast.makeText(ExtractActivity.this, R.string.other_metod, Toast.LENGTH_SHORT).show();
                }
            });
            // Runs doInBackground off the UI thread with the .dat path as params[0].
            asyncExtractDat.execute(path);
        }

    }

    class AsyncExtractDat extends AsyncTask<String, Void, String> {

        AsyncExtractListener listener;

        public void setListener(AsyncExtractListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {

            // HMEF is tried first for body and attachments; a successful pass returns at once and
            // skips the fallback, while any exception moves on to the TNEF library.
            if (params != null && params[0] != null) {
                try {
                    extract(params[0]);
                    return directoryName;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Listener callbacks show Toasts, so they are posted from this worker to
                        // the UI thread.
                        ExtractActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.tryingOther();
                            }
                        });
                    }
                }

                // Fall back to the TNEF library when HMEF extraction fails
                try {
                    extractOptional(params[0]);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (listener != null) {
                        ExtractActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.notSupported();
                            }
                        });
                    }
                }
                // Returned even when both extractors failed; the folder may then be empty or
                // missing, and fill returns early for a missing one.
                return directoryName;
            } else {
                if (listener != null) listener.notSupported();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Lists directoryName rather than result, so the listing is attempted even when result
            // is null.
            if (listener != null) listener.onResult(directoryName);
        }
    }

    public void extract(String path) throws Exception {
        // Any exception from here on, including one from building the extractor, sends
        // doInBackground to the TNEF fallback.
        HMEFContentsExtractor extractor = new HMEFContentsExtractor(new File(path));
        File directory = new File(directoryName);
        // The body is written as message.rtf in the same folder as the attachments, so it appears
        // in the listing beside them.
        File outputFile = new File(directory, "message.rtf");
        if (!directory.exists()) {
            // A folder that cannot be created raises FileNotFoundException, which doInBackground
            // treats like any other failure.
            if (!directory.mkdirs()) {
                throw new FileNotFoundException("Output directory " + directory.getName() + " not found");
            }
        }
        extractor.extractMessageBody(outputFile);
        extractor.extractAttachments(directory);
        // The RTF body is converted to plain text with rtfparserkit and shown as the list header;
        // try-with-resources closes the stream even if conversion throws.
        if (outputFile.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(outputFile)) {
                StringTextConverter textConverter = new StringTextConverter();
                textConverter.convert(new RtfStreamSource(fileInputStream));
                if (textConverter.getText() != null) {
                    addMessageHeader(textConverter.getText());
                }
            }
        }
    }

    public void extractOptional(String path) throws Exception {
        File in = new File(path);
        // Both the stream and the parsed Message are closed when the block ends. This path
        // extracts attachments only, so no header is added.
        try (TNEFInputStream tnef = new TNEFInputStream(in); Message message = new Message(tnef)) {
            File directory = new File(directoryName);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    throw new FileNotFoundException("Output directory " + directory.getName() + " not found");
                }
            }
            // Writes the message's attachments as files under directoryName.
            TNEF.extractAttachments(message, directoryName);
        }
    }

    /**
     * Lists one directory into the ListView, replacing the previous adapter and click listener,
     * then swaps the progress bar for the list. A missing path returns at once and leaves the
     * progress bar showing.
     */
    private void fill(File f) {

        if (!f.exists()) {
            return;
        }

        // directoryName holds the top directory: the one extraction writes into, or else the first
        // one shown. Every directory below it gets a row that leads up.
        if (directoryName == null) {
            directoryName = f.getPath();
        }

        final File[] dirs = f.listFiles();
        List<Item> dir = new ArrayList<>();
        List<Item> fls = new ArrayList<>();
        int i;

        try {
            // Any exception in this loop, including a null result from listFiles, stops it and
            // keeps only the rows gathered so far.
            for (File ff : dirs) {
                Date lastModDate = new Date(ff.lastModified());
                DateFormat formatter = DateFormat.getDateTimeInstance();
                String date_modify = formatter.format(lastModDate);
                if (ff.isDirectory()) {

                    File[] fbuf = ff.listFiles();
                    // A subfolder that cannot be listed counts as 0 items.
                    i = fbuf != null ? fbuf.length : 0;
                    String num_item = String.valueOf(i);
                    // Only one gets the singular form: "0 items", "1 item", "5 items".
                    num_item = i == 1 ? num_item + " item" : num_item + " items";
                    dir.add(new Item(ff.getName(), num_item, date_modify, ff.getAbsolutePath(), "directory_icon"));
                } else {
                    // Files show their raw size, such as "2048 Byte". The image string doubles as
                    // the row's kind for the click handler.
                    fls.add(new Item(ff.getName(), ff.length() + " Byte", date_modify, ff.getAbsolutePath(), "file_icon"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Folders and files are sorted separately by Item's own ordering, then files are appended
        // so all folders come first.
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        // The parent row is added everywhere except at the root, compared case-insensitively, so
        // the list cannot climb above directoryName.
        if (!f.getPath().equalsIgnoreCase(directoryName)) {
            dir.add(0, new Item("..", getString(R.string.parent_dir), "", f.getParent(), "directory_up"));
        }
        final FileArrayAdapter adapter = new FileArrayAdapter(ExtractActivity.this, R.layout.file_view, dir);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The message header view shifts adapter positions by one
                if (isHeaderAdded) position--;
                // A negative position is the header itself, which does nothing.
                if (position < 0) return;

                Item item = adapter.getItem(position);
                // Rows are told apart by their image string: folder and parent rows refill the
                // list in place, and anything else is opened in another app.
                if (item.getImage().equalsIgnoreCase("directory_icon") || item.getImage().equalsIgnoreCase("directory_up")) {
                    File f1 = new File(item.getPath());
                    fill(f1);
                } else {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    // An unknown or missing extension gives a null type, and the file is then
                    // offered as text/plain.
                    String mimeType = myMime.getMimeTypeFromExtension(fileExt(item.getName()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", new File(item.getPath()));
                        if (mimeType != null) {
                            newIntent.setDataAndType(uri, mimeType);
                        } else {
                            newIntent.setDataAndType(uri, "text/plain");
                        }
                    } else {
                        if (mimeType != null) {
                            newIntent.setDataAndType(Uri.fromFile(new File(item.getPath())), mimeType);
                        } else {
                            newIntent.setDataAndType(Uri.fromFile(new File(item.getPath())), "text/plain");
                        }
                    }
                    try {
                        startActivity(newIntent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app accepts this type, so the user is told instead of the
                        // activity crashing.
                        Toast.makeText(ExtractActivity.this, "No handler for this type of file (" + mimeType + ")", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the text after the last dot, cut at the first "?" before it and at any "%" or "/"
     * after it, then lowercased: "report.PDF?x=1" gives "pdf", and a name with no dot gives null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    /**
     * Inflates the header without a parent and adds it above the rows; each call adds another
     * header view.
     */
    private void addMessageHeader(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.message_header, null, false);
        TextView header_title = header.findViewById(R.id.messageText);
        header_title.setText(message);

        listView.addHeaderView(header);
        isHeaderAdded = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running extraction is cancelled when the activity stops, and the activity closes. A
        // task that never started or has finished leaves it open.
        if (asyncExtractDat.getStatus() == AsyncTask.Status.RUNNING) {
            asyncExtractDat.cancel(true);
            finish();
        }
    }
}
