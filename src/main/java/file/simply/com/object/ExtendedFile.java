/*
 * A File that can also carry a path relative to some base, and that equals another ExtendedFile
 * when their absolute paths match.
 */
package file.simply.com.object;

import android.support.annotation.NonNull;

import java.io.File;

public class ExtendedFile extends File {

    /**
     * Stays null until setPathWithoutBasePath is called; no constructor sets it.
     */
    private String pathWithoutBasePath;

    public ExtendedFile(@NonNull String pathname) {
        super(pathname);
    }

    /**
     * Uses the absolute path, so a relative File becomes absolute here.
     */
    public ExtendedFile(File file) {
        super(file.getAbsolutePath());
    }

    public boolean isExist(){
        return this.exists();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // A plain File with the same path is not equal, because the classes must match exactly.
        if (o == null || o.getClass() != getClass()) {
            result = false;
        }
        else
        {
            ExtendedFile comparedObject = (ExtendedFile)o;
            result =  (comparedObject.getAbsolutePath().equals(this.getAbsolutePath()));
        }
        return result;
    }

    public void setPathWithoutBasePath(String pathWithoutBasePath){
        this.pathWithoutBasePath = pathWithoutBasePath;
    }

    public String getPathWithoutBasePath(){
        return pathWithoutBasePath;
    }
}
