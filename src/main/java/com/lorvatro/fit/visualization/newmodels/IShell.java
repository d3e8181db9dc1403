/*
 * Links a placeholder unit to the full unit it stands for.
 */
package com.lorvatro.fit.visualization.newmodels;

public interface IShell<T extends FundamentalGraphUnit> {

	public T getFullUnit();

	public void setFullUnit(T fullUnit);

}
