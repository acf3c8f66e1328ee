// ObjectBox entity of a recently opened PDF: path holds its file URI string, share_path its file path.
package com.dalronex.pdfeditorpdfconverter.databasdddde;

import java.io.Serializable;

public class Recent_File_Box implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String path;
    public String share_path;
    public Long size;

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUri(String uri) {
        this.path = uri;
    }

    public void setPath(String path) {
        this.share_path = path;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
