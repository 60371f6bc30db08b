package com.ai.appframe2.express;

import java.util.ArrayList;
import java.util.List;

/**
 * 表达式中引入的包, 缺省只有java.lang
 */
public class OperationImport
{
  protected List m_packages = new ArrayList();

  public OperationImport()
  {
    // So java.lang names like String resolve with no import.
    resetPackages();
  }

  public void addPackage(String aPackageName)
  {
    // Duplicates are skipped, so search order is the order of first addition.
    if (!m_packages.contains(aPackageName))
    {
      m_packages.add(aPackageName);
    }
  }

  public void removePackage(String aPackageName)
  {
    m_packages.remove(aPackageName);
  }

  public void resetPackages()
  {
    // A reset keeps java.lang.
    m_packages.clear();
    m_packages.add("java.lang");
  }

  /**
   * Resolves a full name first, then the name in each imported package; null when none is a class.
   */
  public Class getClass(String aName)
  {
    // A full name is tried first, so it wins over imports. With java.util imported, "Map" resolves
    // to java.util.Map.
    Class result = load(aName);
    for (int i = 0; result == null && i < m_packages.size(); i++)
    {
      result = load(m_packages.get(i) + "." + aName);
    }
    return result;
  }

  private static Class load(String aName)
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try
    {
      // initialize=false, so resolving a name runs no static initializer.
      return Class.forName(aName, false, loader != null ? loader : OperationImport.class.getClassLoader());
    }
    catch (ClassNotFoundException ex)
    {
      return null;
    }
    catch (LinkageError ex)
    {
      // a name that differs only in case from a class file on a case-insensitive file system
      return null;
    }
  }
}
