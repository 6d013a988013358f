package vn.os.karaoke.remote.model;

import java.io.Serializable;

/**
 * Common superclass of the song book models (Song, Singer, Category).
 */
public class BaseModel implements Serializable {
}
