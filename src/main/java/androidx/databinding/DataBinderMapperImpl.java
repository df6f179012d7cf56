package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil loads: it merges the mapper of this module's layouts with
 * those of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.alremex.common.DataBinderMapperImpl());
    }
}
