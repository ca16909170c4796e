package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by name. The data binding compiler writes this class into
 * each app; here it is written by hand and registers the app's mapper, which brings in the
 * base-adapters mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.lorvalia.mfa.authenticator.DataBinderMapperImpl());
  }
}
