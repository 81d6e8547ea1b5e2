package com.ralvalor.fileselector.ui.fileeditor.fileoperate;

import java.util.List;

/**
 * @描述:图片点击二方
 */

public interface ImageOnClickListener {
    /**
     * 图片点击
     *
     * @param images
     * @param position
     */
    void onClick(List<String> images, int position);

}
