package cancelorder

import errors.ErrorInfo

/** The order can no longer be cancelled. */
class OrderCancelFailure : ErrorInfo.FeatureFailure()

/** A cancellation needs a reason and none was chosen. */
class ReasonNotSelectedFailure : ErrorInfo.FeatureFailure()
