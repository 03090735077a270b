-- Cidadãos da fila (tb_etl_auxiliar_number) vinculados a uma equipe ativa da unidade do vínculo,
-- vivos, ativos e sem saída do cadastro, que ainda não têm linha em tb_ods_cidadaos_vinculados:
-- os responsáveis de família entram com o domicílio da sua família (a mais recente em que ainda
-- reside).
INSERT INTO tb_ods_cidadaos_vinculados (co_seq_ods_cidadaos_vinculados, co_cidadao, co_unico_domicilio,
	dt_nascimento_cidadao, no_sexo_cidadao, tp_identidade_genero_cidadao)
SELECT nextval('seq_tb_ods_cidadaos_vinculados'), v.co_cidadao, v.co_unico_domicilio,
	v.dt_nascimento, v.no_sexo, v.tp_identidade_genero
FROM (
	SELECT DISTINCT ON (c.co_seq_cidadao) c.co_seq_cidadao AS co_cidadao, d.co_unico_domicilio AS co_unico_domicilio,
		c.dt_nascimento, c.no_sexo, c.tp_identidade_genero
	FROM tb_etl_auxiliar_number a
	JOIN tb_cidadao c ON c.co_seq_cidadao = a.nu_valor_para_processar
	JOIN tb_cidadao_vinculacao_equipe ve ON ve.co_cidadao = c.co_seq_cidadao
	JOIN tb_unidade_saude us ON us.nu_cnes = ve.nu_cnes
	JOIN tb_equipe e ON e.nu_ine = ve.nu_ine AND e.co_unidade_saude = us.co_seq_unidade_saude AND e.st_ativo = 1
	JOIN tb_cidadao_nucleo_familiar n ON n.co_cidadao = c.co_seq_cidadao AND n.st_responsavel = 1
	LEFT JOIN tb_familia f ON f.nu_cpf_cns_responsavel IN (c.nu_cpf, c.nu_cns) AND f.st_familia_ainda_reside = 1
	LEFT JOIN tb_cds_domicilio d ON d.co_seq_cds_domicilio = f.co_cds_domicilio
	WHERE ve.st_saida_cadastro_obito = 0
		AND ve.st_saida_cadastro_territorio = 0
		AND c.st_faleceu = 0
		AND c.st_ativo = 1
		AND c.co_raca_cor IS NOT NULL
		AND NOT EXISTS (SELECT 1 FROM tb_ods_cidadaos_vinculados o WHERE o.co_cidadao = c.co_seq_cidadao)
	ORDER BY c.co_seq_cidadao, f.co_seq_familia DESC
) v;
