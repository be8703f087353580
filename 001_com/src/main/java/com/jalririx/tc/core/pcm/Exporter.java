package com.jalririx.tc.core.pcm;

public interface Exporter {

    /**
     * export the given property container to the given file.
     *
     * @param propContainer the object whose data needs to be exported
     * @param filename file to be exported to
     * @return boolean if the export was successful
     */
    public boolean export(PropertyContainer propContainer,
                          String filename);

}
