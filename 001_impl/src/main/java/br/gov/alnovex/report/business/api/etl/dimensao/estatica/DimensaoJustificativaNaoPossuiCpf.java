package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de justificativas de não possuir CPF (tb_dim_just_nao_possui_cpf).
 */
public interface DimensaoJustificativaNaoPossuiCpf extends DimensaoEstaticaLookupService {
}
