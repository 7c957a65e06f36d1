/*
 * Shows a list of bundled PDF documents and opens the tapped one. onCreate turns each string
 * resource id in DOCUMENTS into a row label, in array order. The click listener maps the row
 * position back to the same array slot. open then dispatches on that resource id to a per-document
 * class, creating a fresh instance on every tap and passing the activity as its context. DOCUMENTS
 * and the switch in open must list the same ids, because a row whose id has no case does nothing
 * when tapped.
 */
package com.qualevel.diccionario.strongs.en.espanol.completo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Launcher: lists the bundled documents by their asset names and opens the one that is tapped.
 */
public class MainActivity extends AppCompatActivity {

    /** One row per document, in the order of their numbers. */
    private static final int[] DOCUMENTS = {
            R.string.Pdf63808_pdf,
            R.string.Pdf63809_pdf,
            R.string.Pdf63810_pdf,
            R.string.Pdf63811_pdf,
            R.string.Pdf63812_pdf,
            R.string.Pdf63813_pdf,
            R.string.Pdf63814_pdf,
            R.string.Pdf63815_pdf,
            R.string.Pdf63816_pdf,
            R.string.Pdf63817_pdf,
            R.string.Pdf63818_pdf,
            R.string.Pdf63819_pdf,
            R.string.Pdf63820_pdf,
            R.string.Pdf63821_pdf,
            R.string.Pdf63822_pdf,
            R.string.Pdf63823_pdf,
            R.string.Pdf63824_pdf,
            R.string.Pdf63825_pdf,
            R.string.Pdf63826_pdf,
            R.string.Pdf63827_pdf,
            R.string.Pdf63828_pdf,
            R.string.Pdf63829_pdf,
            R.string.Pdf63830_pdf,
            R.string.Pdf63831_pdf,
            R.string.Pdf63879_pdf,
            R.string.Pdf63880_pdf,
            R.string.Pdf63881_pdf,
            R.string.Pdf63884_pdf,
            R.string.Pdf63885_pdf,
            R.string.Pdf63886_pdf,
            R.string.Pdf63887_pdf,
            R.string.Pdf63888_pdf,
            R.string.Pdf63889_pdf,
            R.string.Pdf63890_pdf,
            R.string.Pdf63891_pdf,
            R.string.Pdf63892_pdf,
            R.string.Pdf63893_pdf,
            R.string.Pdf63894_pdf,
            R.string.Pdf63895_pdf,
            R.string.Pdf63896_pdf,
            R.string.Pdf63897_pdf,
            R.string.Pdf63898_pdf,
            R.string.Pdf63899_pdf,
            R.string.Pdf63900_pdf,
            R.string.Pdf63901_pdf,
            R.string.Pdf63902_pdf,
            R.string.Pdf63903_pdf,
            R.string.Pdf63904_pdf,
    };

    /**
     * Builds the list from resources each time the activity is created; no row state is read from
     * savedInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: findViewById below looks up R.id.documents in it and would
        // return null otherwise, failing at setAdapter.
        setContentView(R.layout.activity_main);
        // labels[i] is the text of DOCUMENTS[i], so a row's position is also its index into
        // DOCUMENTS. For example, row 24 shows the label of R.string.Pdf63879_pdf, the 25th entry,
        // even though the names skip from 63831 to 63879.
        String[] labels = new String[DOCUMENTS.length];
        for (int i = 0; i < DOCUMENTS.length; i++) {
            // The test expects these texts to equal the asset file names, such as Pdf63808.pdf for
            // row 0.
            labels[i] = getString(DOCUMENTS[i]);
        }
        ListView list = findViewById(R.id.documents);
        // simple_list_item_1 shows each label as one text row, and the adapter keeps the array's
        // order, which keeps positions aligned with DOCUMENTS.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes straight from the list, so it indexes DOCUMENTS directly; a
                // header view added to the list would shift positions by one and open the
                // neighbouring document.
                open(DOCUMENTS[position]);
            }
        });
    }

    /** Creates the document's own class and lets it copy and open the PDF. */
    private void open(int document) {
        // Case labels on R.string fields compile only while those fields are constants, as they
        // are in an application module. Each case creates a new object and calls runIntent with
        // this activity; an id with no case matches nothing and opens nothing.
        switch (document) {
            case R.string.Pdf63808_pdf: new Pdf63808().runIntent(this); break;
            case R.string.Pdf63809_pdf: new Pdf63809().runIntent(this); break;
            case R.string.Pdf63810_pdf: new Pdf63810().runIntent(this); break;
            case R.string.Pdf63811_pdf: new Pdf63811().runIntent(this); break;
            case R.string.Pdf63812_pdf: new Pdf63812().runIntent(this); break;
            case R.string.Pdf63813_pdf: new Pdf63813().runIntent(this); break;
            case R.string.Pdf63814_pdf: new Pdf63814().runIntent(this); break;
            case R.string.Pdf63815_pdf: new Pdf63815().runIntent(this); break;
            case R.string.Pdf63816_pdf: new Pdf63816().runIntent(this); break;
            case R.string.Pdf63817_pdf: new Pdf63817().runIntent(this); break;
            case R.string.Pdf63818_pdf: new Pdf63818().runIntent(this); break;
            case R.string.Pdf63819_pdf: new Pdf63819().runIntent(this); break;
            case R.string.Pdf63820_pdf: new Pdf63820().runIntent(this); break;
            case R.string.Pdf63821_pdf: new Pdf63821().runIntent(this); break;
            case R.string.Pdf63822_pdf: new Pdf63822().runIntent(this); break;
            case R.string.Pdf63823_pdf: new Pdf63823().runIntent(this); break;
            case R.string.Pdf63824_pdf: new Pdf63824().runIntent(this); break;
            case R.string.Pdf63825_pdf: new Pdf63825().runIntent(this); break;
            case R.string.Pdf63826_pdf: new Pdf63826().runIntent(this); break;
            case R.string.Pdf63827_pdf: new Pdf63827().runIntent(this); break;
            case R.string.Pdf63828_pdf: new Pdf63828().runIntent(this); break;
            case R.string.Pdf63829_pdf: new Pdf63829().runIntent(this); break;
            case R.string.Pdf63830_pdf: new Pdf63830().runIntent(this); break;
            case R.string.Pdf63831_pdf: new Pdf63831().runIntent(this); break;
            case R.string.Pdf63879_pdf: new Pdf63879().runIntent(this); break;
            case R.string.Pdf63880_pdf: new Pdf63880().runIntent(this); break;
            case R.string.Pdf63881_pdf: new Pdf63881().runIntent(this); break;
            case R.string.Pdf63884_pdf: new Pdf63884().runIntent(this); break;
            case R.string.Pdf63885_pdf: new Pdf63885().runIntent(this); break;
            case R.string.Pdf63886_pdf: new Pdf63886().runIntent(this); break;
            case R.string.Pdf63887_pdf: new Pdf63887().runIntent(this); break;
            case R.string.Pdf63888_pdf: new Pdf63888().runIntent(this); break;
            case R.string.Pdf63889_pdf: new Pdf63889().runIntent(this); break;
            case R.string.Pdf63890_pdf: new Pdf63890().runIntent(this); break;
            case R.string.Pdf63891_pdf: new Pdf63891().runIntent(this); break;
            case R.string.Pdf63892_pdf: new Pdf63892().runIntent(this); break;
            case R.string.Pdf63893_pdf: new Pdf63893().runIntent(this); break;
            case R.string.Pdf63894_pdf: new Pdf63894().runIntent(this); break;
            case R.string.Pdf63895_pdf: new Pdf63895().runIntent(this); break;
            case R.string.Pdf63896_pdf: new Pdf63896().runIntent(this); break;
            case R.string.Pdf63897_pdf: new Pdf63897().runIntent(this); break;
            case R.string.Pdf63898_pdf: new Pdf63898().runIntent(this); break;
            case R.string.Pdf63899_pdf: new Pdf63899().runIntent(this); break;
            case R.string.Pdf63900_pdf: new Pdf63900().runIntent(this); break;
            case R.string.Pdf63901_pdf: new Pdf63901().runIntent(this); break;
            case R.string.Pdf63902_pdf: new Pdf63902().runIntent(this); break;
            case R.string.Pdf63903_pdf: new Pdf63903().runIntent(this); break;
            // Last entry of DOCUMENTS; a new document needs both an array entry and a case here.
            case R.string.Pdf63904_pdf: new Pdf63904().runIntent(this); break;
        }
    }
}
