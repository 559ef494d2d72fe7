/*
 * Lets the user pick an image and hands its Uri to EditActivity, and lists the saved creations
 * found on external storage. The list shows each jpg, jpeg or png file in the AppConfig.folderName
 * folder. imagePaths is the one list that the screen and CreationAdapter share. onResume refills
 * that list in place and notifies the adapter. The share and delete callbacks index into the same
 * list by adapter position, so the list must match what the adapter shows.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Main screen: picks a photo for the editor and lists the saved creations of the
 * AppConfig.folderName folder through CreationAdapter.
 */
public class Popular_MainActivity extends AppCompatActivity implements CreationAdapter.CreationActionListener
{
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult, so
     * results from any other request are ignored.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * Cleared and refilled in place rather than replaced, so the list object given to
     * CreationAdapter in onCreate is the one that changes.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    CreationAdapter creationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popular_main);

        findViewById(R.id.b_pickPhoto).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });

        RecyclerView creations = (RecyclerView) findViewById(R.id.rv_creations);
        creations.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before onResume, which runs after onCreate and calls
        // notifyDataSetChanged on it.
        creationAdapter = new CreationAdapter(this, this, imagePaths);
        creations.setAdapter(creationAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The editor saves into this folder, so the list is read again whenever the screen shows.
        imagePaths.clear();
        // listFiles returns null when the folder does not exist or is not a directory, for example
        // before anything has been saved.
        File[] files = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName).listFiles();
        if (files != null)
        {
            // File sorts by path name, so timestamped names such as NEON_<date>_<time>.jpeg come
            // out oldest first.
            Arrays.sort(files);
            for (File file : files)
            {
                // matches needs the whole lowercased name to fit, so photo.JPG passes while
                // notes.txt and a.png.bak do not.
                if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)"))
                {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
        creationAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri start nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            Intent edit = new Intent(this, EditActivity.class);
            // EditActivity reads the picked Uri from the "imageUri" extra.
            edit.putExtra("imageUri", data.getData());
            startActivity(edit);
        }
    }

    @Override
    public void onShareClick(int position)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(position))));
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    @Override
    public void onDeleteClick(int position)
    {
        // The boolean from delete is ignored, so the row is removed even if the file could not be
        // deleted.
        new File(imagePaths.get(position)).delete();
        // remove(int) removes by index, so position must be inside the list or it throws
        // IndexOutOfBoundsException.
        imagePaths.remove(position);
        creationAdapter.notifyDataSetChanged();
    }
}
