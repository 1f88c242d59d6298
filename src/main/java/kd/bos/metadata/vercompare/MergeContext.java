/*
 * Carries settings for one merge through the compare classes: the form metadata whose fields
 * XcEntityMetadata copies onto a merged entity, whether to build multi-language design metas and
 * for which locale, and a multi-language version number.
 */
package kd.bos.metadata.vercompare;

import kd.bos.metadata.form.FormMetadata;

/**
 * @Description 合并的上下文容器
 */
public class MergeContext {

    private FormMetadata formMetadata;
    private boolean isMultiLang;
    private String localeId;

    /** 多语言版本号 */
    private long multiLangVersion;


    public long getMultiLangVersion() {
        return multiLangVersion;
    }

    /**
     * Zero, the default, counts as unset; XcDeployForm then falls back to the design meta's
     * version or to the current time.
     */
    public void setMultiLangVersion(long multiLangVersion) {
        this.multiLangVersion = multiLangVersion;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public boolean isMultiLang() {
        return isMultiLang;
    }

    public void setMultiLang(boolean multiLang) {
        isMultiLang = multiLang;
    }

    public void setFormMetadata(FormMetadata formMetadata) {
        this.formMetadata = formMetadata;
    }

    public FormMetadata getFormMetadata() {
        return formMetadata;
    }
}
