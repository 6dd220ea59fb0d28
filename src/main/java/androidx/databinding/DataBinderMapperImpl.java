package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by name. It merges the app's mapper, which lists the base
 * adapters mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.samsung.android.widget.pictureframe.DataBinderMapperImpl());
  }
}
