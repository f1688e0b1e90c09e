/*
 * Holds a paged response in which a success flag and message wrap a Result, and Result carries
 * page counters, a BetweenIndex range and a List of list entries. No method computes anything:
 * every value is stored exactly as set, so previous, next, totalPages and the index range are
 * never checked against currPageNumber or against each other. Nested types are static, so each can
 * be built on its own and then attached through the outer setters.
 */
package com.dorsario.wyyf.model;

import java.util.List;

public class LabourList {

	private boolean success;
	private String msg;
	/**
	 * Stays null until setResult runs, so callers reading paging data should check it first.
	 */
	private Result result;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result {

		private BetweenIndex betweenIndex;
		/**
		 * Page counters are plain ints that default to 0, so an unset page number reads as 0
		 * rather than as missing; first and last default to false.
		 */
		private int currPageNumber;
		private int showPageNum;
		private int previous;
		private boolean last;
		private int totalElements;
		private int next;
		private int pageSize;
		private boolean first;
		private int totalPages;
		/**
		 * Typed with the nested class named list, and null until setList runs, so an absent result
		 * reaches callers as null rather than as an empty list.
		 */
		private List<list> list;

		public int getCurrPageNumber() {
			return currPageNumber;
		}

		public void setCurrPageNumber(int currPageNumber) {
			this.currPageNumber = currPageNumber;
		}

		public int getShowPageNum() {
			return showPageNum;
		}

		public void setShowPageNum(int showPageNum) {
			this.showPageNum = showPageNum;
		}

		public int getPrevious() {
			return previous;
		}

		public void setPrevious(int previous) {
			this.previous = previous;
		}

		public boolean isLast() {
			return last;
		}

		public void setLast(boolean last) {
			this.last = last;
		}

		public BetweenIndex getBetweenIndex() {
			return betweenIndex;
		}

		public void setBetweenIndex(BetweenIndex betweenIndex) {
			this.betweenIndex = betweenIndex;
		}

		public int getTotalElements() {
			return totalElements;
		}

		public void setTotalElements(int totalElements) {
			this.totalElements = totalElements;
		}

		public int getNext() {
			return next;
		}

		public void setNext(int next) {
			this.next = next;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public List<list> getList() {
			return list;
		}

		public void setList(List<list> list) {
			this.list = list;
		}

		public boolean isFirst() {
			return first;
		}

		public void setFirst(boolean first) {
			this.first = first;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}

		/**
		 * Index pair with no ordering rule, so endIndex may sit below startIndex if it was set
		 * that way.
		 */
		public static class BetweenIndex {

			private int startIndex;
			private int endIndex;

			public int getStartIndex() {
				return startIndex;
			}

			public void setStartIndex(int startIndex) {
				this.startIndex = startIndex;
			}

			public int getEndIndex() {
				return endIndex;
			}

			public void setEndIndex(int endIndex) {
				this.endIndex = endIndex;
			}
		}

		/**
		 * Entry type of the result list, mixing int fields (ordersum, ae_nm_age, ba_st_teamnum)
		 * with strings, so ba_st_price and ba_st_grade are text that must be parsed before any
		 * arithmetic.
		 */
		public static class list {

			private String ba_st_type;
			private int ordersum;
			/**
			 * An int here but a String in UserInfo, so moving an age between the two needs a
			 * conversion.
			 */
			private int ae_nm_age;
			private String ae_st_sex;
			private String ba_st_grade;
			private String ae_st_tell;
			private String ag_st_url;
			private String ae_st_intro;
			private String ae_st_type;
			private String ae_st_name;
			/**
			 * Price is kept as text; a null or non-numeric value only shows up when a caller
			 * parses it.
			 */
			private String ba_st_price;
			private String ba_st_team_intro;
			/**
			 * Held as an int, unlike the string fields around it, and reads 0 when never set.
			 */
			private int ba_st_teamnum;

			public String getAe_st_name() {
				return ae_st_name;
			}

			public void setAe_st_name(String ae_st_name) {
				this.ae_st_name = ae_st_name;
			}

			public int getAe_nm_age() {
				return ae_nm_age;
			}

			public void setAe_nm_age(int ae_nm_age) {
				this.ae_nm_age = ae_nm_age;
			}

			public String getAe_st_sex() {
				return ae_st_sex;
			}

			public void setAe_st_sex(String ae_st_sex) {
				this.ae_st_sex = ae_st_sex;
			}

			public String getAe_st_tell() {
				return ae_st_tell;
			}

			public void setAe_st_tell(String ae_st_tell) {
				this.ae_st_tell = ae_st_tell;
			}

			public String getBa_st_grade() {
				return ba_st_grade;
			}

			public void setBa_st_grade(String ba_st_grade) {
				this.ba_st_grade = ba_st_grade;
			}

			public String getBa_st_type() {
				return ba_st_type;
			}

			public void setBa_st_type(String ba_st_type) {
				this.ba_st_type = ba_st_type;
			}

			public String getAe_st_type() {
				return ae_st_type;
			}

			public void setAe_st_type(String ae_st_type) {
				this.ae_st_type = ae_st_type;
			}

			public String getAg_st_url() {
				return ag_st_url;
			}

			public void setAg_st_url(String ag_st_url) {
				this.ag_st_url = ag_st_url;
			}

			public String getAe_st_intro() {
				return ae_st_intro;
			}

			public void setAe_st_intro(String ae_st_intro) {
				this.ae_st_intro = ae_st_intro;
			}

			public String getBa_st_price() {
				return ba_st_price;
			}

			public void setBa_st_price(String ba_st_price) {
				this.ba_st_price = ba_st_price;
			}

			public int getOrdersum() {
				return ordersum;
			}

			public void setOrdersum(int ordersum) {
				this.ordersum = ordersum;
			}

			public int getBa_st_teamnum() {
				return ba_st_teamnum;
			}

			public void setBa_st_teamnum(int ba_st_teamnum) {
				this.ba_st_teamnum = ba_st_teamnum;
			}

			public String getBa_st_team_intro() {
				return ba_st_team_intro;
			}

			public void setBa_st_team_intro(String ba_st_team_intro) {
				this.ba_st_team_intro = ba_st_team_intro;
			}
		}
	}
}
