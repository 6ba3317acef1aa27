/*
 * A fluent test case that holds input data, a test function, an expected value (etalon) and the
 * results it collects. run() times the function, deep-compares its result with the etalon,
 * optionally inverts that check, and throws AssertionError on a mismatch. Setters return the
 * derived type, so calls can be chained before run(). runAllTests runs a list in order and sums
 * the measured times, and close() releases data, etalon and results once.
 */
package com.e1c.core.tests;

import com.e1c.base.funcs.Func1;
import com.e1c.base.time.Duration;
import com.e1c.core.Close;
import com.e1c.core.collection.LineList;
import com.e1c.core.text.Str;

import java.io.Closeable;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TDerived is the self type, so chained setters on a subclass keep returning that subclass.
 */
public class TestCase<TData, TResult, TDerived extends TestCase<TData, TResult, TDerived>> implements Closeable
{
  public TData data;
  public String id;
  public Func1<TDerived, TResult> test;
  public TResult etalon;
  /**
   * Each successful run appends one result, so repeated runs collect several, and close() closes
   * every one of them.
   */
  public List<TResult> results = new LineList<>();
  public boolean notEquals = false;
  public boolean rethrowError = true;
  public Throwable occurredError = null;
  public boolean autoClose = true;
  public Duration timeSpan = null;

  protected final AtomicBoolean closed = new AtomicBoolean(false);

  public TDerived data(TData data)
  {
    this.data = data;
    return (TDerived)this;
  }

  public TDerived id(String id)
  {
    this.id = id;
    return (TDerived)this;
  }

  public TDerived rethrowError(boolean rethrowError)
  {
    this.rethrowError = rethrowError;
    return (TDerived)this;
  }

  public TDerived autoClose(boolean autoClose)
  {
    this.autoClose = autoClose;
    return (TDerived)this;
  }

  public TDerived test(Func1<TDerived, TResult> test)
  {
    this.test = test;
    return (TDerived)this;
  }

  public TDerived etalon(TResult etalon)
  {
    this.etalon = etalon;
    return (TDerived)this;
  }

  public TDerived notEquals()
  {
    this.notEquals = true;
    return (TDerived)this;
  }

  public TDerived addToList(List<TestCase> tests)
  {
    tests.add(this);
    return (TDerived)this;
  }

  public NotEqualsInfo equals(TResult result, TResult etalon)
  {
    return TestEquals.deepEquals(result, etalon);
  }

  public void run() throws Exception
  {
    try
    {
      TResult result = null;
      NotEqualsInfo notEq;

      try
      {
        long time = System.nanoTime();
        // The test receives this case itself, so it can read data and id from it.
        result = this.test.apply((TDerived)this);
        time = System.nanoTime() - time;
        this.timeSpan = Duration.ofNanos(time);
        this.results.add(result);
        System.out.println(this.toString() + " completed for " + this.timeSpan);
      }
      catch (Throwable t)
      {
        this.occurredError = t;
        System.err.println(this.toString() + " failed with " + t.getClass().getName() + ": " + t.getMessage());
        // When rethrowError is false, the failure is only recorded in occurredError and run
        // returns without comparing; the finally block still auto-closes.
        if (this.rethrowError)
          throw (t);
        return;
      }

      try
      {
        notEq = this.equals(result, this.etalon);
      }
      catch (Throwable e)
      {
        throw new AssertionError(this.toString() + " equals failed. ", e);
      }

      // notEquals inverts the outcome: a mismatch becomes success, and an equal pair becomes a
      // failure with a fixed message.
      if (this.notEquals)
      {
        if (notEq != null)
          notEq = null;
        else
        {
          notEq = new NotEqualsInfo();
          notEq.msg = "The objects must not be equals, but it is not true.";
        }
      }

      if (notEq != null)
      {
        // Shows the relation that held but was not expected, e.g. "' == '" when notEquals is set
        // and the values matched.
        String oper = this.notEquals ? "' == '" : "' != '";
        String sResult = Objects.toString(result);
        String sEtalon = Objects.toString(this.etalon);

        String msg1 = this.toString() + " error assertion: '" + sResult + oper + sEtalon + "'";
        String msg2 = "Compare details: " + notEq.toString();

        throw new AssertionError(Str.join("; \r\n", msg1, msg2));
      }
    }
    finally
    {
      // After run, data, etalon and results are closed unless autoClose was turned off.
      if (this.autoClose)
        this.close();
    }
  }

  public static void runAllTests(List tests) throws Exception
  {
    long timeTotal = 0;
    for (Object _test : tests)
    {
      if (_test instanceof TestCase)
      {
        TestCase test = (TestCase)_test;
        // An exception from any test stops the loop, so later tests do not run and no total is
        // printed.
        test.run();
        if (test.timeSpan != null)
          timeTotal += test.timeSpan.toNanos();
      }
    }

    // The count is the whole list size, including entries skipped because they are not TestCase
    // instances.
    System.out.println("All " + tests.size() + " tests completed for " + Duration.ofNanos(timeTotal));
  }

  public static TestCase of(String id)
  {
    TestCase test = new TestCase();
    test.id = id;
    return test;
  }

  @Override
  public String toString()
  {
    return "Test '" + this.id + "'";
  }

  @Override
  public void close()
  {
    // compareAndSet makes close idempotent, even when called from several threads.
    if (this.closed.compareAndSet(false, true))
    {
      Close.closeOne(this.data);
      Close.closeOne(this.etalon);
      for (Object r : this.results)
        Close.closeOne(r);
    }
  }
}
