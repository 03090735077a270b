/*
 * Groups the Querydsl paths of one fact table, so code that ties fact rows to a form or a citizen
 * can treat different tables the same way. The fields are final, and Lombok supplies the getters.
 */
package br.gov.alnovex.report.business.impl.processamento;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;

import lombok.Getter;

/**
 * The columns of a fact table that tie its rows to a form (uuid) and to a citizen.
 */
@Getter
public class RelatorioFatoTableDTO {

	private final RelationalPath<?> table;
	private final NumberPath<Long> columnCoSeqFat;
	private final NumberPath<Long> columnCoDimCidadaoGrupo;
	private final StringPath columnNuCns;
	private final StringPath columnNuCpfCidadao;
	private final StringPath nuUuidFicha;

	public RelatorioFatoTableDTO(RelationalPath<?> table, NumberPath<Long> columnCoSeqFat, NumberPath<Long> columnCoDimCidadaoGrupo,
			StringPath columnNuCns, StringPath columnNuCpfCidadao, StringPath nuUuidFicha) {
		this.table = table;
		this.columnCoSeqFat = columnCoSeqFat;
		this.columnCoDimCidadaoGrupo = columnCoDimCidadaoGrupo;
		this.columnNuCns = columnNuCns;
		this.columnNuCpfCidadao = columnNuCpfCidadao;
		this.nuUuidFicha = nuUuidFicha;
	}

	/**
	 * This is for tables tied only to a form. The sequence, group, CNS and CPF paths are null, so
	 * any user must check them before building a predicate with them.
	 */
	public RelatorioFatoTableDTO(RelationalPath<?> table, StringPath nuUuidFicha) {
		this(table, null, null, null, null, nuUuidFicha);
	}
}
