package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a PDF document: the file is downloaded with the web session's cookies and its pages are
 * drawn one below the other.
 */
public class PdfFragment extends Fragment {

    private static final String KEY_URI = "PdfFragment.KEY_URI";
    private static final String KEY_TITLE = "PdfFragment.KEY_TITLE";
    private static final String KEY_SETS_TITLE = "PdfFragment.KEY_SETS_TITLE";

    private LinearLayout mPages;
    private File mFile;

    /**
     * @param setsTitle whether the screen takes the title while the document shows
     */
    public static PdfFragment newInstance(Uri uri, @Nullable String title, boolean setsTitle) {
        PdfFragment fragment = new PdfFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_URI, uri);
        arguments.putString(KEY_TITLE, title);
        arguments.putBoolean(KEY_SETS_TITLE, setsTitle);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Shows a document given as data: it is written to the cache and shown from there.
     */
    public static PdfFragment newInstance(Context context, byte[] data, @Nullable String title, boolean setsTitle) {
        File file = new File(context.getCacheDir(), "document-data.pdf");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            file.delete();
        }
        return newInstance(Uri.fromFile(file), title, setsTitle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPages = new LinearLayout(inflater.getContext());
        mPages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.addView(mPages);
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = requireArguments();
        String title = arguments.getString(KEY_TITLE);
        if (arguments.getBoolean(KEY_SETS_TITLE) && title != null) {
            requireActivity().setTitle(title);
        }
        final Uri uri = arguments.getParcelable(KEY_URI);
        // A document given as data is already on the device; one given by its address is downloaded.
        final boolean local = "file".equals(uri.getScheme());
        final File file = local ? new File(uri.getPath()) : new File(requireContext().getCacheDir(), "document.pdf");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean loaded = local || download(uri, file);
            mainHandler.post(() -> {
                if (loaded && mPages != null) {
                    showPages(file);
                }
            });
        }).start();
    }

    @Override
    public void onDestroyView() {
        mPages = null;
        super.onDestroyView();
    }

    private static boolean download(Uri uri, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            String cookies = CookieManager.getInstance().getCookie(uri.toString());
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Draws the pages again at the screen's new width.
     */
    public void onRetainedConfigurationChange() {
        if (mPages != null && mFile != null) {
            mPages.removeAllViews();
            showPages(mFile);
        }
    }

    private void showPages(File file) {
        mFile = file;
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView pageView = new ImageView(requireContext());
                    pageView.setAdjustViewBounds(true);
                    pageView.setImageBitmap(bitmap);
                    mPages.addView(pageView);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A file that is not a readable PDF, or a device whose renderer cannot open it, shows no pages.
        }
    }
}
