// Stand-in for androidx.databinding.DataBinderMapper from databinding-runtime, which the
// registries here do not serve. The app's mapper (com.alremex.common.DataBinderMapperImpl) and the
// one it names as its dependency extend it; DataBindingUtil calls the app's mapper directly.
package androidx.databinding;

public abstract class DataBinderMapper {
}
