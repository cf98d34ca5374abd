/*
 * Holds only the nested ListBean, which pairs a cover name with a list of image strings. The outer
 * class has no fields, so configuration read into it carries nothing.
 */
package com.braranor.browser.dataprovider.config.model;

import java.util.List;

/**
 * The home background configuration: its named covers.
 */
public class HomeBgModel {

    public static class ListBean {
        private String name;
        private List<String> images;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }
    }
}
