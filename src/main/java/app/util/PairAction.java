package app.util;

/** Consumes a pair of values. */
public interface PairAction<T1, T2>{
	public void accept(T1 v1, T2 v2);
}
