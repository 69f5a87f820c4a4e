/*
 * Declares one call that runs a list of Result-producing Callable tasks and returns their outcomes
 * in a map keyed by Integer.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.certapply.bean.BatchResultOption;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public interface BatchService {

	Map<Integer, BatchResultOption> execute(List<Callable<Result>> callableList);
}
