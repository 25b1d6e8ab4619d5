/*
 * Pairs an async task, typed with String, Integer and Bitmap, with the album, artist and image
 * file it relates to. Its accessors only store and return values: nothing here starts or cancels
 * the task, and every field is null until set.
 */
package as.arc.aicontrol.item.app;

import android.graphics.Bitmap;
import android.os.Handler;

import com.velveza.library.gcm.AbstractAsyncTask;

public class Item_AsyncTaskList {
    AbstractAsyncTask<String, Integer, Bitmap> task;
    Handler handler;
    String album, artist, imageFile;

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public void setTask(AbstractAsyncTask<String, Integer, Bitmap> task) {
        this.task = task;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getImageFile() {
        return imageFile;
    }

    public AbstractAsyncTask<String, Integer, Bitmap> getTask() {
        return task;
    }
}
