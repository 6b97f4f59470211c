/*
 * Describes one option with its owner, kind, title, name, validator, converter and observer. The
 * constructor turns the passed flags into modifiers, adding bit 1 depending on device input, and
 * gives kind-3 options without a validator the shared IntRange.
 */
package app.util;

import device.info.DeviceInfo;

public class OptionSpec {

  public OptionSet validator;
  private Observer observer;
  public int kind;
  public MeasureType owner;
  public Logger converter;
  public String title;
  public String name;
  public int modifiers;
  public int flags;
  public boolean initialized;
  public static final OptionSet NO_VALIDATOR = null;
  
  public static final OptionSpec DEFAULT_OPTION = new OptionSpec(null,1,4,"","");
  public static final OptionSpec INITIALIZED_DEFAULT;

  private static IntRange sharedIdSource;
  
  public OptionSpec markInitialized() {
    initialized = true;
    return this;
  }
  public OptionSpec(MeasureType owner,int kind,int flags,String title,String name,OptionSet validator,Logger converter) {
    this.owner = owner;
    this.kind = kind;
    int augmentFlags = 0;
    // Only if one of bits 0x20, 0x40, 0x80 is set: a touch screen adds bit 1 unless 0x20 is set, a
    // stylus unless 0x40 is; e.g. 0x80 on a touch device gives 0x81.
    if (0 != (flags & 0xe0)) {
      if (DeviceInfo.instance.hasTouchScreen() && (0 == (flags & 0x20)))
        augmentFlags = 1;
      if (DeviceInfo.instance.hasStylus() && (0 == (flags & 0x40)))
        augmentFlags = 1;
    }
    this.modifiers = (0 | flags | augmentFlags);
    this.name = name;
    this.title = title;
    this.validator = validator;
    // sharedIdSource is assigned last in the static block, so a kind-3 spec built earlier during
    // class initialization would get null here.
    if (validator == NO_VALIDATOR && this.kind == 3)
      this.validator = sharedIdSource;
    this.converter = converter;
  }
  public Observer getObserver() {
    return observer;
  }
  public OptionSet getValidator() {
    return validator;
  }
  /**
   * Having no validator accepts every value.
   */
  public boolean isValid(String value) {
    return validator == NO_VALIDATOR || validator.isValid(value);
  }
  public OptionSpec setObserver(Observer observer) {
    this.observer = observer;
    return this;
  }

  public OptionSpec(MeasureType owner,int type,int flags,String title,String name,OptionSet validator)
  {
    this(owner,type,flags,title,name,validator,null);
  }
  public OptionSpec(MeasureType owner,int type,int flags,String title,String name) {
    this(owner,type,flags,title,name,NO_VALIDATOR);
  }
  public OptionSpec() {
    this(null,1,4,"","");
  }

  /**
   * Calling this empty method triggers the class's static initialization if it has not run yet.
   */
  public static void touch() {
  }

  static {
    OptionSpec option = new OptionSpec(null,1,4,"","");
    option.markInitialized();
    INITIALIZED_DEFAULT = option;
    sharedIdSource = new IntRange();
  }
}
