// Stand-in for the mapper of androidx.databinding:databinding-adapters (baseAdapters), which the
// registries here do not serve. The app's mapper names it as its dependency; it has no layouts.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
